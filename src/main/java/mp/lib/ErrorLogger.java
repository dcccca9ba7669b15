/*
 * Logs at error level under the tag "mp.lib", with the stack trace. An exception with no message
 * is logged with the text "null".
 */
package mp.lib;

import android.util.Log;

/**
 * Writes exceptions with their stack traces to Android's log.
 */
public final class ErrorLogger
{
    public static final void log(Exception exception)
    {
        Log.e("mp.lib", String.valueOf(exception.getMessage()), exception);
    }
}
