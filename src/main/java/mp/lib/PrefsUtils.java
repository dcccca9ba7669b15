/*
 * Wraps the commit of a SharedPreferences editor; DeviceInfo.getUserId saves through it.
 */
package mp.lib;

import android.content.SharedPreferences;

public final class PrefsUtils
{
    /**
     * Commits the editor, so the values are on disk when this returns.
     */
    public static final void savePrefs(SharedPreferences.Editor editor)
    {
        editor.commit();
    }
}
