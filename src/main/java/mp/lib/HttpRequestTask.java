/*
 * Performs one HTTP request synchronously with HttpURLConnection, retrying failures, and hands
 * each received response to the onResponse hook before returning it. Bodies are read fully into
 * memory, so they can still be read after the connection is closed. Subclasses either call
 * execute, which moves performRequest to a background thread, or call performRequest directly.
 */
package mp.lib;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;

public abstract class HttpRequestTask extends RequestTask
{
    /**
     * Failures may be retried, at most getRetries() extra times, with getRetryInterval() ms
     * between tries, and a ServiceException only when it is retryable. The failure that ends the
     * loop is returned as an error response, never thrown.
     */
    @Override
    protected final HttpResponse performRequest(HttpRequest httpRequest)
    {
        // With retries 2 and an interval of 2000 ms, up to three attempts run, with two sleeps
        // totalling 4 s.
        int attempt = 0;
        while (true)
        {
            try
            {
                return doRequest(httpRequest);
            }
            catch (IOException e)
            {
                if (attempt < httpRequest.getRetries() && !((e instanceof ServiceException) && !((ServiceException) e).isRetryable()))
                {
                    try
                    {
                        // If the sleep is interrupted, the next attempt follows at once.
                        Thread.sleep(httpRequest.getRetryInterval());
                    }
                    catch (InterruptedException interrupted)
                    {
                    }
                    attempt++;
                    continue;
                }
                return new HttpResponse(e);
            }
        }
    }

    private HttpResponse doRequest(HttpRequest httpRequest)
    throws IOException
    {
        // The same timeout applies to connecting and to reading, so one attempt can last about
        // twice the value.
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(httpRequest.getUri()).openConnection();
        httpURLConnection.setConnectTimeout(httpRequest.getTimeout());
        httpURLConnection.setReadTimeout(httpRequest.getTimeout());
        httpURLConnection.setInstanceFollowRedirects(true);
        for (String name : (Set<String>) httpRequest.getHeaders().keySet())
        {
            httpURLConnection.setRequestProperty(name, (String) httpRequest.getHeaders().get(name));
        }
        try
        {
            if ("POST".equals(httpRequest.getMethod()))
            {
                httpURLConnection.setDoOutput(true);
                // A chunk length of 0 lets the connection choose its default, so the body is
                // streamed without a fixed length.
                httpURLConnection.setChunkedStreamingMode(0);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(httpURLConnection.getOutputStream());
                if (httpRequest.getBody() != null)
                {
                    bufferedOutputStream.write(httpRequest.getBody());
                }
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
            }
            int responseCode = httpURLConnection.getResponseCode();
            // Statuses other than 200 are not errors here. Their body comes from the error stream,
            // and the subclass's onResponse decides what they mean.
            HttpResponse httpResponse = 200 == responseCode ? new HttpResponse(readAll(httpURLConnection.getInputStream()), responseCode, httpURLConnection.getHeaderFields()) : new HttpResponse(readAll(httpURLConnection.getErrorStream()), responseCode, httpURLConnection.getHeaderFields());
            // Called before disconnect. An IOException it throws counts as a failed attempt.
            onResponse(httpResponse);
            return httpResponse;
        }
        finally
        {
            httpURLConnection.disconnect();
        }
    }

    /**
     * Copies the stream into memory one byte at a time. A null stream, which getErrorStream can
     * return, gives an empty stream, so responses built in doRequest never have a null body.
     */
    private static InputStream readAll(InputStream inputStream)
    throws IOException
    {
        if (inputStream != null)
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while (true)
            {
                int read = inputStream.read();
                if (read == -1)
                {
                    return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                }
                byteArrayOutputStream.write(read);
            }
        }
        else
        {
            return new ByteArrayInputStream(new byte[0]);
        }
    }

    @Override
    protected void onResponse(HttpResponse httpResponse)
    {
    }

    @Override
    protected void onResult(HttpResponse httpResponse)
    {
    }

    public void onDone()
    {
    }
}
