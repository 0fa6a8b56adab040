// Stand-in for the image library's disk cache strategy (outside code, not served by any registry).
package com.d.b;

public enum f {
    /** No disk cache. */
    NONE,
    /** Keep the downloaded source. */
    SOURCE,
    /** Keep the downloaded source (results are rebuilt from it). */
    ALL
}
