/*
 * Base for request tasks. Subclasses supply performRequest and the onResponse and onResult hooks,
 * and execute runs one request in the background.
 */
package mp.lib;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

public abstract class RequestTask
{
    protected abstract HttpResponse performRequest(HttpRequest httpRequest);

    protected abstract void onResponse(HttpResponse httpResponse);

    protected abstract void onResult(HttpResponse httpResponse);

    public static Uri.Builder parseUri(String url)
    {
        return Uri.parse(url).buildUpon();
    }

    // Joins the first four parts and encodes the result
    protected static String joinParts(String... parts)
    {
        // Exactly the first four parts are used. Fewer than four throws
        // ArrayIndexOutOfBoundsException, extra parts are ignored, and a null part is appended as
        // null.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++)
        {
            sb.append(parts[i]);
        }
        return DeviceInfo.encode(sb.toString());
    }

    protected final void execute(final HttpRequest httpRequest)
    {
        // From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread pool
        // executor is named to let requests run in parallel. Older versions use execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            new AsyncTask() {
                protected final void onPostExecute(Object result)
                {
                    // onPostExecute runs on the main thread after doInBackground returns.
                    onResult((HttpResponse) result);
                }

                protected final Object doInBackground(Object[] requests)
                {
                    return performRequest((HttpRequest) requests[0]);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpRequest[]{httpRequest});
        }
        else
        {
            new AsyncTask() {
                protected final void onPostExecute(Object result)
                {
                    onResult((HttpResponse) result);
                }

                protected final Object doInBackground(Object[] requests)
                {
                    return performRequest((HttpRequest) requests[0]);
                }
            }.execute(new HttpRequest[]{httpRequest});
        }
    }
}
