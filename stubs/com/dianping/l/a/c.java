// Stand-in for the web container SDK's getFingerprint call arguments (outside code, not served by any registry).
package com.dianping.l.a;

public class c extends KNBParams {
}
