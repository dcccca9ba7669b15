/*
 * Holds one request's method, target, body, headers and retry settings. RequestBuilder builds it
 * and HttpRequestTask reads it.
 */
package mp.lib;

import android.net.Uri;

import java.util.Map;
import java.util.Set;

public final class HttpRequest
{
    private String method;
    private String uri;
    private byte[] body;
    private Map headers;
    private Map params;
    private int retries;
    private int timeout;
    private int retryInterval;

    /**
     * Package-private, so requests come from RequestBuilder. params must be non-null. Each pair is
     * appended to the URI query with encoding, in map iteration order, so p?a=1 with b mapped to x
     * y becomes p?a=1&b=x%20y. The headers map is stored by reference.
     */
    HttpRequest(String method, String uri, byte[] body, Map headers, Map params, int retries, int timeout, int retryInterval)
    {
        this.method = method;
        this.uri = uri;
        this.body = body;
        this.headers = headers;
        this.params = params;
        if (this.params.size() > 0)
        {
            Uri.Builder buildUpon = Uri.parse(this.uri).buildUpon();
            for (String name : (Set<String>) this.params.keySet())
            {
                buildUpon.appendQueryParameter(name, (String) this.params.get(name));
            }
            this.uri = buildUpon.build().toString();
        }
        this.retries = retries;
        this.timeout = timeout;
        this.retryInterval = retryInterval;
    }

    public final String getMethod()
    {
        return method;
    }

    public final String getUri()
    {
        return uri;
    }

    public final byte[] getBody()
    {
        return body;
    }

    public final Map getHeaders()
    {
        return headers;
    }

    public final int getRetries()
    {
        return retries;
    }

    public final int getTimeout()
    {
        return timeout;
    }

    public final int getRetryInterval()
    {
        return retryInterval;
    }

    /**
     * Prints the final URI, which already holds the parameters, and also the params map, so each
     * parameter appears twice.
     */
    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder("Request{method='");
        sb.append(method);
        sb.append('\'');
        sb.append(", uri='");
        sb.append(uri);
        sb.append('\'');
        sb.append(", headers=");
        sb.append(headers);
        sb.append(", params=");
        sb.append(params);
        sb.append(", retries=");
        sb.append(retries);
        sb.append(", timeout=");
        sb.append(timeout);
        sb.append(", retryInterval=");
        sb.append(retryInterval);
        sb.append('}');
        return sb.toString();
    }
}
