/*
 * Downloads a zip of service XML for one service id and unpacks it into per-network folders under
 * the app's files directory. fetch stores the caller's arguments and the SIM codes in fields,
 * builds a signed GET with device, locale and stored-version parameters, and starts it with
 * execute. On the worker thread, onResponse times the call. On status 200 it writes the zip,
 * stores the version header and extracts each XML, and then loads a Bundle through BundleStore.
 * Any status other than 200 or 304 throws a ServiceException instead. onResult then passes the
 * loaded Bundle or the error to the callback.
 */
package mp.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import mp.Analytics;
import mp.lib.model.Bundle;
import mp.lib.model.BundleLoader;
import mp.lib.model.BundleStore;
import mp.lib.model.SimInfo;

public final class BundleFetcher extends HttpRequestTask
{
    private Context context;
    /**
     * saveBundle replaces this with a random name for each download. getBundlePath and
     * extractBundles read it, so saveBundle must run before them.
     */
    private String bundleFileName = "fortumo_bundle.zip";
    private SimInfo simInfo;
    private long startTime;
    private String purpose;
    private BundleLoader.BundleCallback listener;
    private String serviceId;
    private String secret;
    /**
     * onResponse writes this on the worker thread and onResult reads it afterwards. It stays null
     * if a step before the load threw.
     */
    private Bundle bundle;

    public BundleFetcher(Context context)
    {
        this.context = context;
    }

    /**
     * The callback, ids, secret and purpose are kept in fields because onResponse and onResult
     * need them after the request returns. This call returns as soon as the task starts.
     */
    public final void fetch(BundleLoader.BundleCallback callback, String serviceId, String secret, String purpose)
    {
        listener = callback;
        this.serviceId = serviceId;
        this.secret = secret;
        // The mcc and mnc read here go into the query, into the stored-version key and into the
        // folder paths that extractBundles writes.
        simInfo = DeviceInfo.getSimInfo(context);
        this.purpose = purpose;
        Uri.Builder uriBuilder = parseUri("https://a.fortumo.com/");
        SignedUrlBuilder urlBuilder = new SignedUrlBuilder(uriBuilder);
        urlBuilder.addPath("api");
        urlBuilder.addPath("services");
        urlBuilder.addPath("in-app-library");
        urlBuilder.addPath("android");
        urlBuilder.addPath(serviceId + ".zip");
        urlBuilder.addParam("mcc", simInfo.getMcc());
        urlBuilder.addParam("mnc", simInfo.getMnc());
        urlBuilder.addParam("brand", Build.BRAND);
        urlBuilder.addParam("build_product", Build.PRODUCT);
        Locale locale = BundleUtils.getLocale(context);
        // Language is forced to lower case and country to upper case, so a language of en and a
        // country of us give en_US.
        urlBuilder.addParam("locale", locale.getLanguage().toLowerCase() + "_" + locale.getCountry().toUpperCase());
        urlBuilder.addParam("v", "9.7");
        urlBuilder.addParam("os", "android");
        urlBuilder.addParam("user", DeviceInfo.getUserId(context));
        urlBuilder.addParam("android_id", DeviceInfo.getAndroidId(context));
        if (("2" + "").matches("[0-9]{1,3}-c")) {
            urlBuilder.addParam("plugin", "corona");
        }
        if (("2" + "").matches("[0-9]{1,3}-m")) {
            urlBuilder.addParam("plugin", "marmalade");
        }
        if (("2" + "").matches("[0-9]{1,3}-u")) {
            urlBuilder.addParam("plugin", "unity");
        }
        String channel = Analytics.getChannel(context);
        if (channel != null) {
            urlBuilder.addParam("channel", channel);
        }
        // Sends the version stored by an earlier 200 response for this service and SIM. onResponse
        // treats a 304 as nothing to extract and only loads through BundleStore.
        String bundleVersion = BundleStore.getBundleVersion(context, this.serviceId, simInfo);
        if (!TextUtils.isEmpty(bundleVersion)) {
            urlBuilder.addParam("bundleversion", bundleVersion);
        }
        if (!TextUtils.isEmpty(this.purpose)) {
            urlBuilder.addParam("purpose", this.purpose);
        }
        urlBuilder.sign(secret);
        String url = urlBuilder.build().toString();
        // Uses a ten-second connect and read timeout. RequestBuilder leaves retries at 0, so a
        // single failed attempt becomes an error response.
        HttpRequest request = new RequestBuilder().useGet().setUri(url).addHeader("Accept", "application/octet-stream").setTimeout(10000).build();
        startTime = System.nanoTime();
        // performRequest runs on an AsyncTask thread, and doRequest calls onResponse there.
        // onResult follows on the main thread with the returned response.
        execute(request);
    }

    @Override
    protected final void onResponse(HttpResponse httpResponse)
    {
        try
        {
            long endTime = System.nanoTime();
            HashMap eventParams = new HashMap();
            // Nanoseconds are divided down to milliseconds, so 2,345,000,000 ns is reported as
            // 2345.
            eventParams.put("bundle fetch time (ms)", String.valueOf((endTime - startTime) / 1000000));
            eventParams.put("status code", String.valueOf(httpResponse.getStatusCode()));
            Analytics.trackEvent("Service fetched", eventParams);
            try
            {
                if (httpResponse.getStatusCode() == 200)
                {
                    saveBundle(httpResponse);
                    String bundleVersion = httpResponse.getHeader("Fortumo-BundleVersion");
                    SharedPreferences.Editor editor = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE).edit();
                    // The version is stored before extraction. If extraction throws an
                    // IOException, extractBundles removes this key again, so the next fetch sends
                    // no version.
                    editor.putString(BundleStore.getBundleVersionKey(serviceId, simInfo.getMcc(), simInfo.getMnc()), bundleVersion);
                    PrefsUtils.savePrefs(editor);
                    extractBundles();
                    // After extraction the randomly named zip is renamed to the fixed name in the
                    // files directory.
                    File file = new File(getBundlePath());
                    if (file.exists())
                    {
                        String bundlePath = context.getFilesDir().getAbsolutePath() + File.separator + "fortumo_bundle.zip";
                        file.renameTo(new File(bundlePath));
                    }
                }
                else if (httpResponse.getStatusCode() == 304)
                {
                }
                else if (httpResponse.getStatusCode() == 404)
                {
                    // Built with retryable true, so performRequest would retry it if the request
                    // allowed retries. getReason reads code 2 as a failed service lookup.
                    throw new ServiceException(true, 2, "Service not found.");
                }
                else if (httpResponse.getStatusCode() == 403)
                {
                    throw new ServiceException(true, 1, "Wrong in-application secret.");
                }
                else
                {
                    // Any other status, such as 500, becomes code 8, which getReason reports as
                    // server error.
                    throw new ServiceException(true, 8, "response code neither 200 nor 304");
                }
            }
            finally
            {
                if (httpResponse.getBody() != null)
                {
                    httpResponse.getBody().close();
                }
            }
            // Reached only after a 200 or 304, since every other status threw. The result is kept
            // for onResult.
            bundle = new BundleStore(context, serviceId, secret).load();
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    /**
     * Streams the whole body into a file whose name joins a fixed prefix, the service id and a
     * random int. For service abc and an int of -42, the name ends in _abc_-42.zip.
     * HttpRequestTask has already buffered the body in memory.
     */
    private void saveBundle(HttpResponse httpResponse)
    throws IOException
    {
        StringBuilder sb = new StringBuilder("fortumo_bundle_");
        sb.append(serviceId);
        sb.append("_");
        sb.append(new Random().nextInt());
        sb.append(".zip");
        bundleFileName = sb.toString();
        String bundlePath = getBundlePath();
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(bundlePath), 4096);
        try
        {
            byte[] buffer = new byte[4096];
            while (true)
            {
                int read = httpResponse.getBody().read(buffer);
                if (read != -1)
                {
                    bufferedOutputStream.write(buffer, 0, read);
                }
                else
                {
                    return;
                }
            }
        }
        finally
        {
            bufferedOutputStream.close();
        }
    }

    private String getBundlePath()
    {
        return context.getFilesDir().getAbsolutePath() + File.separator + bundleFileName;
    }

    // Copies each service XML from the downloaded zip into files/<entry>/<mcc>/<mnc>/FortumoService.xml
    private void extractBundles()
    {
        try
        {
            // Each listed name is opened inside the zip as /xml/<name>.xml. A name whose entry
            // opens as null is skipped.
            List entries = BundleUtils.listEntries(context, bundleFileName);
            // Holds the output stream that is open at the moment, so the finally block can close
            // it if a write throws.
            OutputStream outputStream = null;
            try
            {
                for (String entryName : (List<String>) entries)
                {
                    byte[] buffer = new byte[4096];
                    StringBuilder entryPath = new StringBuilder();
                    entryPath.append(File.separator);
                    entryPath.append("xml");
                    entryPath.append(File.separator);
                    entryPath.append(entryName);
                    entryPath.append(".xml");
                    InputStream openEntry = BundleUtils.openEntry(context, bundleFileName, entryPath.toString());
                    if (openEntry != null)
                    {
                        StringBuilder folderPath = new StringBuilder();
                        folderPath.append(context.getFilesDir().getAbsolutePath());
                        folderPath.append(File.separator);
                        folderPath.append(entryName);
                        folderPath.append(File.separator);
                        folderPath.append(simInfo.getMcc());
                        folderPath.append(File.separator);
                        folderPath.append(simInfo.getMnc());
                        File folder = new File(folderPath.toString());
                        // An entry whose folder resolves outside the files directory, for example
                        // a name containing .., is skipped and its stream is closed.
                        if (!isInsideDir(context.getFilesDir(), folder))
                        {
                            openEntry.close();
                            continue;
                        }
                        if (!folder.exists())
                        {
                            folder.mkdirs();
                        }
                        File bundleFile = new File(folder, "FortumoService.xml");
                        // A failed createNewFile is ignored. The FileOutputStream below then
                        // creates the file or fails on its own.
                        if (!bundleFile.exists())
                        {
                            bundleFile.createNewFile();
                        }
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(bundleFile), 4096);
                        outputStream = bufferedOutputStream;
                        int read;
                        while ((read = openEntry.read(buffer)) != -1)
                        {
                            bufferedOutputStream.write(buffer, 0, read);
                        }
                        bufferedOutputStream.close();
                        outputStream = null;
                        openEntry.close();
                        SharedPreferences.Editor editor = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE).edit();
                        StringBuilder lockKey = new StringBuilder();
                        lockKey.append("bundle_version");
                        lockKey.append("_");
                        lockKey.append(entryName);
                        lockKey.append("_");
                        lockKey.append(simInfo.getMcc());
                        lockKey.append("_");
                        lockKey.append(simInfo.getMnc());
                        lockKey.append("_locked");
                        // Clears the lock flag for each entry. The key looks like
                        // bundle_version_svc_310_260_locked for entry svc, mcc 310 and mnc 260.
                        editor.putBoolean(lockKey.toString(), false);
                        PrefsUtils.savePrefs(editor);
                    }
                }
            }
            catch (IOException e)
            {
                // An IOException ends the loop and fails the fetch. The stored version is
                // removed, so the next fetch downloads and extracts the bundle again.
                SharedPreferences.Editor editor = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE).edit();
                editor.remove(BundleStore.getBundleVersionKey(serviceId, simInfo.getMcc(), simInfo.getMnc()));
                PrefsUtils.savePrefs(editor);
                throw e;
            }
            finally
            {
                if (outputStream != null)
                {
                    outputStream.close();
                }
            }
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The separator is appended
     * first so that a sibling such as files2 does not match a base of files. A base of
     * /data/app/files gives the prefix /data/app/files/, and /data/app/files/../x resolves to
     * /data/app/x, so it fails. The base directory itself also fails.
     */
    private static boolean isInsideDir(File baseDir, File file)
    throws IOException
    {
        String basePath = baseDir.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    @Override
    protected final void onResult(HttpResponse httpResponse)
    {
        try
        {
            if ((bundle != null) && (httpResponse.getError() == null))
            {
                if (listener != null)
                {
                    listener.onSuccess(bundle);
                    return;
                }
            }
            else if ((httpResponse.getError() != null) && (listener != null))
            {
                listener.onError(httpResponse.getError());
            }
        }
        catch (Exception e)
        {
            // An exception from the callback is logged and reported as an IOException whose
            // message is the class name, a colon and the original message.
            ErrorLogger.log(e);
            if (listener != null)
            {
                listener.onError(new IOException(e.getClass().getName() + ": " + e.getMessage()));
                return;
            }
        }
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the throwable leaves unchanged. The RuntimeException return
        // type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
