/*
 * Exercises BundleFetcher against PaymentServiceStub with SIM operator "24801", so the extracted
 * XML lands under 77/248/01 and the version is stored under "bundle_version_77_248_01". Before
 * each test, setUp registers service 77 with version "v1"; tearDown stops the server. The fetch
 * helper blocks until the callback reports, and returns a Bundle or the IOException. The tests
 * cover storing the file and version and keeping the file on a second fetch, the error codes
 * reaching onError, and recovery after a failed extraction.
 */
package mp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mp.lib.model.Bundle;
import mp.lib.model.BundleLoader;
import mp.stub.PaymentServiceStub;

@RunWith(RobolectricTestRunner.class)
public class BundleFetcherTest
{
    /**
     * The extracted file is compared byte for byte against this text.
     */
    private static final String SERVICE_XML = "<service id=\"77\"><price>1.00</price></service>";

    private Application app;
    private PaymentServiceStub stub;

    @Before
    public void setUp() throws IOException
    {
        app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("24801");
        stub = PaymentServiceStub.start();
        stub.addService("77", "secret77", SERVICE_XML, "v1");
    }

    @After
    public void tearDown()
    {
        stub.stop();
    }

    // Runs one fetch and returns the Bundle or the IOException that reached the callback
    private Object fetch(String serviceId, String secret) throws InterruptedException
    {
        // A one-element array lets the callback hand back either result type.
        final Object[] result = new Object[1];
        new BundleFetcher(app).fetch(new BundleLoader.BundleCallback()
        {
            public void onSuccess(Bundle bundle)
            {
                result[0] = bundle;
            }

            public void onError(IOException e)
            {
                result[0] = e;
            }
        }, serviceId, secret, "test");
        // Callbacks are delivered through the main looper, which runs posted tasks only when
        // idle() is called. This polls for up to 1000 rounds of 10 ms.
        for (int i = 0; i < 1000 && result[0] == null; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test when neither callback fired within the polling window.
        assertNotNull(result[0]);
        return result[0];
    }

    @Test
    public void fetchStoresServiceXmlAndVersionThenKeepsItOnNotModified() throws Exception
    {
        assertTrue(fetch("77", "secret77") instanceof Bundle);
        File xml = new File(app.getFilesDir(), "77/248/01/FortumoService.xml");
        assertEquals(SERVICE_XML, new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8));
        // "v1" is the version addService registered. The key has the layout that
        // BundleStore.getBundleVersionKey builds.
        assertEquals("v1", app.getSharedPreferences("com.fortumo.android.PREFS", 0).getString("bundle_version_77_248_01", null));

        // A 304 leaves the stored file alone, so this edit survives the second fetch
        Files.write(xml.toPath(), "<service id=\"77\"/>".getBytes(StandardCharsets.UTF_8));
        // The second fetch still yields a Bundle, which BundleStore parses from the edited file.
        assertTrue(fetch("77", "secret77") instanceof Bundle);
        assertEquals("<service id=\"77\"/>", new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void wrongSecretUnknownServiceAndBadXmlReachOnError() throws Exception
    {
        // A wrong secret gives code 1, and an unregistered service id gives code 2.
        assertEquals(1, ((ServiceException) fetch("77", "wrong")).getErrorCode());
        assertEquals(2, ((ServiceException) fetch("78", "secret77")).getErrorCode());
        stub.addService("79", "secret79", "<service", "v1");
        // "<service" is not well-formed XML, so parsing fails with the -5 code that
        // BundleStore.load raises.
        assertEquals(-5, ((ServiceException) fetch("79", "secret79")).getErrorCode());
    }

    @Test
    public void failedExtractionReachesOnErrorAndNextFetchDownloadsAgain() throws Exception
    {
        // A directory where the service XML goes makes writing that entry fail
        File xml = new File(app.getFilesDir(), "77/248/01/FortumoService.xml");
        // mkdirs creates the path itself as an empty directory, so the file cannot be written
        // there.
        assertTrue(xml.mkdirs());
        assertTrue(fetch("77", "secret77") instanceof IOException);
        // No version is stored after a failed extraction, so the next fetch downloads again
        // instead of being told nothing changed.
        assertNull(app.getSharedPreferences("com.fortumo.android.PREFS", 0).getString("bundle_version_77_248_01", null));

        // delete succeeds because mkdirs left the directory empty.
        assertTrue(xml.delete());
        assertTrue(fetch("77", "secret77") instanceof Bundle);
        assertEquals(SERVICE_XML, new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8));
    }
}
