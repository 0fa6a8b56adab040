// Stand-in for the web container SDK's pay call arguments (outside code, not served by any registry).
package com.dianping.l.a;

public class e extends KNBParams {
}
