// Stand-in for the web container SDK's share answer (outside code, not served by any registry).
package com.dianping.l;

public class g extends KNBResult {
}
