// Stand-in for the web container SDK's cookie service contract (outside code, not served by any registry).
package com.sankuai.titans.protocol.services;

public interface ICookieService {
}
