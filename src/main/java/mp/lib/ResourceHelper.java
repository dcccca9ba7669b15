/*
 * Static lookups against the app's own resources: dp-to-pixel conversion, a string resource found
 * by name at run time, and a PNG decoded from the assets root.
 */
package mp.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Looks up the library's strings in the app's resources and its images in the app's assets.
 */
public final class ResourceHelper
{
    public static final int dipToPixels(Context context, int dp)
    {
        // The density is rounded to the nearest pixel: 24 dp at density 1.5 gives 36.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The string resource of that name, formatted with the args.
     */
    public static final String getString(Context context, String name, String[] args)
    {
        // The name is resolved in the app's own package, so the string must be defined by the app
        // that includes the library.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(id, (Object[]) args);
    }

    /**
     * The image "assets/<name>.png", or null when there is none.
     */
    public static final Drawable getDrawable(Context context, String name)
    {
        try
        {
            InputStream in = context.getAssets().open(name + ".png");
            try
            {
                // The stream is closed in the finally block after decoding. An asset that cannot
                // be opened gives null through the catch below.
                return Drawable.createFromStream(in, name);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
