// Stand-in for xUtils 2's HttpRequest (no served package): only the method enum is called.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
