/*
 * Fluent builder for HttpRequest. Its defaults are GET, a 5000 ms timeout, no retries and a 2000
 * ms retry interval, plus User-Agent and SDK version headers.
 */
package mp.lib;

import java.util.HashMap;
import java.util.Map;

public final class RequestBuilder
{
    private String method;
    private String uri;
    private byte[] body;
    private Map headers;
    private Map params;
    private int retries;
    private int timeout;
    private int retryInterval;

    public RequestBuilder()
    {
        this.method = "GET";
        this.params = new HashMap();
        this.retries = 0;
        this.timeout = 5000;
        this.retryInterval = 2000;
        this.headers = new HashMap();
        this.headers.put("User-Agent", System.getProperty("http.agent"));
        this.headers.put("X-Sdk-Version", "9.7.2");
    }

    public final RequestBuilder useGet()
    {
        method = "GET";
        return this;
    }

    public final RequestBuilder usePost()
    {
        method = "POST";
        return this;
    }

    public final RequestBuilder setUri(String uri)
    {
        this.uri = uri;
        return this;
    }

    /**
     * body must be non-null, because its length becomes the Content-Length header. Only POST
     * requests write the body.
     */
    public final RequestBuilder setBody(byte[] body)
    {
        this.body = body;
        headers.put("Content-Length", String.valueOf(body.length));
        return this;
    }

    public final RequestBuilder setRetries(int retries)
    {
        this.retries = retries;
        return this;
    }

    public final RequestBuilder setTimeout(int timeout)
    {
        this.timeout = timeout;
        return this;
    }

    public final RequestBuilder setRetryInterval(int retryInterval)
    {
        this.retryInterval = retryInterval;
        return this;
    }

    public final RequestBuilder addHeader(String name, String value)
    {
        headers.put(name, value);
        return this;
    }

    /**
     * Replaces the whole map. A null map would make the HttpRequest constructor fail on size().
     */
    public final RequestBuilder setParams(Map params)
    {
        this.params = params;
        return this;
    }

    /**
     * X-Timeout takes the timeout as it is at build time. The headers map is passed to the request
     * without a copy, so later calls on this builder change the headers of requests already built.
     */
    public final HttpRequest build()
    {
        headers.put("X-Timeout", String.valueOf(timeout));
        return new HttpRequest(method, uri, body, headers, params, retries, timeout, retryInterval);
    }
}
