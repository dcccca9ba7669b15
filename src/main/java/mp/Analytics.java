/*
 * Two static helpers: getChannel reads a string from the app's own manifest meta-data, and
 * trackEvent writes an event name and its parameters to the log at info level.
 */
package mp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Map;

/**
 * Reads the app's distribution channel and writes tracked events to Android's log.
 */
public final class Analytics
{
    /**
     * The value of the application's "mp.channel" meta-data, or null when the app gives none.
     */
    public static final String getChannel(Context context)
    {
        try
        {
            // Without the GET_META_DATA flag the returned metaData bundle is null, and every
            // lookup would give null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("mp.channel");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    public static final void trackEvent(String name, Map params)
    {
        // The params map is printed through its toString, so a null map logs as the name followed
        // by "null".
        Log.i("mp.Analytics", name + " " + params);
    }
}
