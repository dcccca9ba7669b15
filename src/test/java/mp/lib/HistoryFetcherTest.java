/*
 * Fills PaymentServiceStub with service 77 and three payments: t1 and t2 for user1, and t8 for
 * user2. Each test fetches history into a fresh in-memory database, then reads the payments table
 * to see what HistoryFetcher stored.
 */
package mp.lib;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mp.lib.model.Payment;
import mp.stub.PaymentServiceStub;

@RunWith(RobolectricTestRunner.class)
public class HistoryFetcherTest
{
    private PaymentServiceStub stub;

    @Before
    public void setUp() throws IOException
    {
        stub = PaymentServiceStub.start();
        stub.addService("77", "secret77", "<service/>", "v1");
        stub.addPayment("77", "gold", "user1", "t1");
        stub.addPayment("77", "silver", "user1", "t2");
        stub.addPayment("77", "gold", "user2", "t8");
    }

    @After
    public void tearDown()
    {
        stub.stop();
    }

    private static List<String> transactionIds(SQLiteDatabase db)
    {
        List<String> ids = new ArrayList<String>();
        // Reads every row regardless of user, so a stored payment of user2 would show up here.
        Cursor cursor = db.rawQuery("SELECT transaction_id FROM payments ORDER BY transaction_id", null);
        while (cursor.moveToNext())
        {
            ids.add(cursor.getString(0));
        }
        cursor.close();
        return ids;
    }

    @Test
    public void fetchHistorySavesOnlyNewPaymentsOfTheUser()
    {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        new HistoryFetcher().fetchHistory("77", "secret77", "user1", "android1", db, 5000);
        // Only user1's two payments arrive on the first fetch.
        assertEquals(2, Payment.loadAll(db, "user1").size());

        stub.addPayment("77", "gold", "user1", "t3");
        new HistoryFetcher().fetchHistory("77", "secret77", "user1", "android1", db, 5000);
        // After t3 is added, a second fetch into the same database gives t1, t2 and t3 once each:
        // existing rows are not duplicated, and t8 is never stored.
        assertEquals("[t1, t2, t3]", transactionIds(db).toString());
    }

    @Test
    public void wrongSecretSavesNothing()
    {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        new HistoryFetcher().fetchHistory("77", "wrong", "user1", "android1", db, 5000);
        // With a wrong secret the fetch stores nothing, and reading back the user's payments gives
        // an empty list.
        assertEquals(0, Payment.loadAll(db, "user1").size());
    }
}
