// Stand-in for the web container SDK's share call arguments (outside code, not served by any registry).
package com.dianping.l.a;

public class f extends KNBParams {
}
