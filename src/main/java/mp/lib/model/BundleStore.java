/*
 * Finds a service's stored data by service id and by the current SIM's mcc and mnc. load parses
 * the extracted XML file for that SIM into a Bundle, and getBundleVersion reads the version string
 * kept in the library's preferences under getBundleVersionKey. Both take mcc and mnc from
 * DeviceInfo.getSimInfo, so a different SIM reads a different file and key.
 */
package mp.lib.model;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import mp.lib.DeviceInfo;
import mp.lib.ServiceException;

/**
 * Reads the service XML that BundleFetcher extracted for the current SIM operator, and the bundle
 * versions it stored.
 */
public final class BundleStore
{
    private Context context;
    private String serviceId;
    private String secret;

    public BundleStore(Context context, String serviceId, String secret)
    {
        this.context = context;
        this.serviceId = serviceId;
        this.secret = secret;
    }

    public static final String getBundleVersionKey(String serviceId, String mcc, String mnc)
    {
        // Service "77" with mcc "248" and mnc "01" gives "bundle_version_77_248_01". With no SIM
        // operator both codes are empty, and the key ends in two underscores.
        return "bundle_version_" + serviceId + "_" + mcc + "_" + mnc;
    }

    public static final String getBundleVersion(Context context, String serviceId, SimInfo simInfo)
    {
        // Null when no version is stored, which BundleFetcherTest shows is the case after an
        // extraction that failed.
        return context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE).getString(getBundleVersionKey(serviceId, simInfo.getMcc(), simInfo.getMnc()), null);
    }

    /**
     * A missing file throws its FileNotFoundException. XML that does not parse throws a
     * ServiceException with code -5.
     */
    public final Bundle load()
    throws IOException
    {
        SimInfo simInfo = DeviceInfo.getSimInfo(this.context);
        // The file sits at <serviceId>/<mcc>/<mnc> under the files directory, matching the path
        // BundleFetcherTest checks.
        File file = new File(this.context.getFilesDir(), this.serviceId + File.separator + simInfo.getMcc() + File.separator + simInfo.getMnc() + File.separator + "FortumoService.xml");
        InputStream in = new FileInputStream(file);
        try
        {
            // An IOException raised while reading passes through unchanged; only parser errors
            // become code -5.
            return new Bundle(this.serviceId, this.secret, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
        }
        catch (SAXException | ParserConfigurationException e)
        {
            throw new ServiceException(false, -5, e.getMessage());
        }
        finally
        {
            in.close();
        }
    }
}
