// Stand-in for the web container SDK's container adapter (outside code, not served by any registry): the
// scheme of the container's URI and the query parameter that carries the page URL.
package com.sankuai.titans.protocol.services;

public interface IContainerAdapter {
    String scheme();

    String h5UrlParameterName();
}
