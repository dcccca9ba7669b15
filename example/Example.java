/*
 * Runs the library end to end inside Robolectric. It shows the pay dialog and prints four of its
 * texts. It then sets a SIM operator, registers service 77 with PaymentServiceStub and fetches
 * that service's bundle, pumping the main looper until the callback fires. Finally it fetches the
 * user's payment history into an in-memory database and prints the stored transaction ids. The SIM
 * operator must be set and the service registered before the fetch, because the fetch keys its
 * files on mcc and mnc and the server answers only for services it knows.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mp.lib.BundleFetcher;
import mp.lib.DeviceInfo;
import mp.lib.DialogFactory;
import mp.lib.HistoryFetcher;
import mp.lib.ServiceException;
import mp.lib.model.Bundle;
import mp.lib.model.BundleLoader;
import mp.lib.model.Payment;
import mp.stub.PaymentServiceStub;

/**
 * What an app does with the library: shows the pay dialog, fetches its service's bundle and its
 * user's payment history, here from the payment service's stand-in. Run it with
 * mvn test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    @Test
    public void run() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new DialogFactory(activity).createPayDialog("100 gold coins", null, null);
        dialog.show();
        // These are the view ids DialogFactoryTest reads as the title, the billing note, the buy
        // button and the info button.
        for (int id : new int[]{8, 1, 4, 6})
        {
            System.out.println("Pay dialog shows: " + ((TextView) dialog.findViewById(id)).getText());
        }

        // The operator "24801" is split after three digits into mcc "248" and mnc "01", so the
        // bundle lands under 77/248/01.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("24801");
        PaymentServiceStub stub = PaymentServiceStub.start();
        stub.addService("77", "secret77", "<service id=\"77\"/>", "v1");
        // A one-element array lets the anonymous callback hand its result back, since it cannot
        // assign a local variable.
        final String[] outcome = new String[1];
        new BundleFetcher(activity).fetch(new BundleLoader.BundleCallback()
        {
            public void onSuccess(Bundle bundle)
            {
                outcome[0] = "onSuccess";
            }

            public void onError(IOException e)
            {
                // A ServiceException prints its reason, and any other IOException prints its
                // message.
                outcome[0] = "onError: " + (e instanceof ServiceException ? ((ServiceException) e).getReason() : e.getMessage());
            }
        }, "77", "secret77", null);
        // The callback arrives through the main looper, which runs posted tasks only when idle()
        // is called. The loop gives up after 1000 rounds of 10 ms, and then null is printed.
        for (int i = 0; i < 1000 && outcome[0] == null; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("Bundle fetch: " + outcome[0]);

        // create(null) opens an in-memory database. Payment creates the payments table on first
        // use.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        String userId = DeviceInfo.getUserId(activity);
        new HistoryFetcher().fetchHistory("77", "secret77", userId, DeviceInfo.getAndroidId(activity), db, 5000);
        List<String> transactionIds = new ArrayList<String>();
        for (Payment payment : Payment.loadAll(db, userId))
        {
            transactionIds.add(payment.getTransactionId());
        }
        System.out.println("Stored transaction ids: " + transactionIds);
        stub.stop();
    }
}
