// Stand-in for the web container SDK's bind call arguments (outside code, not served by any registry).
package com.dianping.l.a;

public class a_2 extends KNBParams {
}
