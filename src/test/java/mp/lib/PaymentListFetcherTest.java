/*
 * Checks PaymentListFetcher and PaymentXmlParser against a PaymentServiceStub server that knows
 * service 77 with secret secret77. A payment the server lists must be saved as a row in the
 * payments table. A payment signed with another secret must make the parser throw IOException. An
 * unpaid product must save nothing, and an empty product id must send no request at all. setUp
 * gives every test a fresh server and an empty in-memory database, and tearDown stops the server.
 */
package mp.lib;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mp.lib.model.Payment;
import mp.stub.PaymentServiceStub;

@RunWith(RobolectricTestRunner.class)
public class PaymentListFetcherTest
{
    private Application app;
    private PaymentServiceStub stub;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws IOException
    {
        app = RuntimeEnvironment.getApplication();
        stub = PaymentServiceStub.start();
        stub.addService("77", "secret77", "<service/>", "v1");
        db = SQLiteDatabase.create(null);
    }

    @After
    public void tearDown()
    {
        stub.stop();
    }

    @Test
    public void paidProductIsSavedWithItsIds()
    {
        // The payment is added under the same user id that DeviceInfo gives the fetcher, so the
        // server's user filter matches it.
        String userId = DeviceInfo.getUserId(app);
        stub.addPayment("77", "gold", userId, "t9");
        new PaymentListFetcher().fetchPayments(app, db, "77", "secret77", "gold");
        Cursor cursor = db.rawQuery("SELECT service_id, product_id, user_id, transaction_id FROM payments", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // Joining the four columns with | lets one assertion check the whole row, for example
        // 77|gold|<user id>|t9.
        assertEquals("77|gold|" + userId + "|t9", cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(3));
        cursor.close();
    }

    @Test(expected = IOException.class)
    public void paymentSignedWithAnotherSecretIsRejected() throws Exception
    {
        // The fields follow the server's signing order (service, user, product, transaction,
        // secret), so only the secret differs from a valid signature.
        String forged = "<payments><payment transaction_id=\"t9\" sig=\"" + DeviceInfo.encode("77" + "u" + "gold" + "t9" + "other") + "\"/></payments>";
        new PaymentXmlParser("77", "secret77", "gold", "u").parse(new ByteArrayInputStream(forged.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void unpaidProductSavesNothingAndEmptyProductSendsNoRequest()
    {
        new PaymentListFetcher().fetchPayments(app, db, "77", "secret77", "silver");
        assertEquals(0, Payment.loadAll(db, DeviceInfo.getUserId(app)).size());
        // The unpaid product costs exactly one request; the count staying at 1 after the empty
        // product id shows that no request was sent.
        assertEquals(1, stub.getRequestCount());
        new PaymentListFetcher().fetchPayments(app, db, "77", "secret77", "");
        assertEquals(1, stub.getRequestCount());
    }
}
