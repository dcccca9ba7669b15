/*
 * Opens a zip named relative to the app's files directory, either to list the names of its xml/
 * entries or to copy out one entry's bytes. Each call opens its own ZipFile and always closes it
 * before returning, even when reading throws. Nothing is cached between calls.
 */
package mp.lib;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the service bundle zips kept in the app's files directory.
 */
public final class BundleUtils
{
    public static final Locale getLocale(Context context)
    {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * The names of the zip's "xml/<name>.xml" entries, in zip order.
     */
    public static final List<String> listEntries(Context context, String zipName)
    throws IOException
    {
        List<String> names = new ArrayList<String>();
        // A missing or unreadable zip throws from this constructor, before the try, so there is
        // nothing to close.
        ZipFile zipFile = new ZipFile(new File(context.getFilesDir(), zipName));
        try
        {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements())
            {
                String name = entries.nextElement().getName();
                if (name.startsWith("xml/") && name.endsWith(".xml"))
                {
                    // Both "xml/" and ".xml" are four characters long, so "xml/terms.xml" gives
                    // "terms" and the nested "xml/a/b.xml" gives "a/b".
                    names.add(name.substring(4, name.length() - 4));
                }
            }
        }
        finally
        {
            zipFile.close();
        }
        return names;
    }

    /**
     * The bytes of one entry, or null when the zip has none at that path. A leading separator is
     * not part of an entry's name.
     */
    public static final InputStream openEntry(Context context, String zipName, String entryPath)
    throws IOException
    {
        ZipFile zipFile = new ZipFile(new File(context.getFilesDir(), zipName));
        try
        {
            // For example, "/xml/terms.xml" and "xml/terms.xml" find the same entry.
            ZipEntry entry = zipFile.getEntry(entryPath.startsWith(File.separator) ? entryPath.substring(1) : entryPath);
            if (entry == null)
            {
                return null;
            }
            InputStream in = zipFile.getInputStream(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
            // The entry is copied fully into memory because the zip, and with it the entry's
            // stream, is closed in the finally block. The returned stream stays readable after
            // that.
            return new ByteArrayInputStream(out.toByteArray());
        }
        finally
        {
            zipFile.close();
        }
    }
}
