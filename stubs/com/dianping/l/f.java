// Stand-in for the web container SDK's login/logout answer (outside code, not served by any registry).
package com.dianping.l;

public class f extends KNBResult {
}
