// Stand-in for the web container SDK's uploadPhoto call arguments (outside code, not served by any registry).
package com.dianping.l.a;

public class g extends KNBParams {
}
