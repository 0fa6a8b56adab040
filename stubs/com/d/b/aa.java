// Stand-in for the image library's request listener (outside code, not served by any registry).
package com.d.b;

public interface aa {
    /** The load failed; true when the listener has handled the target. */
    boolean a(Exception e, Object model, boolean isFirstResource);

    /** The load succeeded; true when the listener has set the target itself. */
    boolean a(Object resource, Object model, boolean fromMemoryCache, boolean isFirstResource);
}
