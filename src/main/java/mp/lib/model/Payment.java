/*
 * Stores payments in a "payments" table whose primary key is the transaction id, and reads back
 * one user's rows. save and loadAll each create the table first, so a fresh database works without
 * any setup step.
 */
package mp.lib.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * One payment, stored as a row of the "payments" table, one row per transaction id.
 */
public final class Payment
{
    private String serviceId;
    private String productId;
    private String userId;
    private String transactionId;

    public Payment(String serviceId, String productId, String userId, String transactionId)
    {
        this.serviceId = serviceId;
        this.productId = productId;
        this.userId = userId;
        this.transactionId = transactionId;
    }

    public final String getTransactionId()
    {
        return this.transactionId;
    }

    /**
     * REPLACE removes any row with the same transaction id first. Saving t1 twice therefore leaves
     * one row holding the second call's values, so refetched history is not duplicated.
     */
    public final void save(SQLiteDatabase db)
    {
        createTable(db);
        db.execSQL("REPLACE INTO payments (service_id, product_id, user_id, transaction_id) VALUES (?, ?, ?, ?)", new Object[]{this.serviceId, this.productId, this.userId, this.transactionId});
    }

    /**
     * Only rows whose user_id matches are returned. The query sets no order.
     */
    public static final List<Payment> loadAll(SQLiteDatabase db, String userId)
    {
        createTable(db);
        List<Payment> payments = new ArrayList<Payment>();
        Cursor cursor = db.rawQuery("SELECT service_id, product_id, user_id, transaction_id FROM payments WHERE user_id = ?", new String[]{userId});
        try
        {
            while (cursor.moveToNext())
            {
                payments.add(new Payment(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        }
        finally
        {
            cursor.close();
        }
        return payments;
    }

    // The callers hand in a bare database, so the table is made on first use
    private static void createTable(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE IF NOT EXISTS payments (service_id TEXT, product_id TEXT, user_id TEXT, transaction_id TEXT PRIMARY KEY)");
    }
}
