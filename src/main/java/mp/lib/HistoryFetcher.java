/*
 * Fetches the payment history for one service and user as XML and saves each payment whose
 * transaction id is not already stored for that user. fetchHistory keeps its arguments in fields
 * and calls performRequest directly, so the request runs on the caller's thread and blocks until
 * onResponse finishes. A failure becomes an error response that fetchHistory does not return.
 */
package mp.lib;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

import mp.lib.model.Payment;

public final class HistoryFetcher extends HttpRequestTask
{
    private String androidId;
    private String serviceId;
    private String secret;
    private String userId;
    private SQLiteDatabase db;

    public final void fetchHistory(String serviceId, String secret, String userId, String androidId, SQLiteDatabase db, int timeout)
    {
        this.serviceId = serviceId;
        this.secret = secret;
        this.userId = userId;
        this.androidId = androidId;
        this.db = db;
        Uri.Builder uriBuilder = parseUri("https://api.fortumo.com/");
        SignedUrlBuilder urlBuilder = new SignedUrlBuilder(uriBuilder);
        urlBuilder.addPath("api");
        urlBuilder.addPath("in-app-payments");
        urlBuilder.addPath("history.xml");
        urlBuilder.addParam("service_id", this.serviceId);
        urlBuilder.addParam("user_id", this.userId);
        urlBuilder.addParam("android_id", this.androidId);
        urlBuilder.sign(this.secret);
        // No method is chosen, so RequestBuilder's default GET is used, and retries stay at 0.
        HttpRequest httpRequest = new RequestBuilder().setUri(urlBuilder.build().toString()).setTimeout(timeout).addHeader("Accept", "application/xml").build();
        performRequest(httpRequest);
    }

    @Override
    protected final void onResponse(HttpResponse httpResponse)
    {
        super.onResponse(httpResponse);
        // A status other than 200 stores nothing and throws nothing.
        if (httpResponse.getStatusCode() == 200)
        {
            // Stored payments are loaded once, and payments saved during this loop are not added
            // to the list. Two entries with the same new transaction id in one response are
            // therefore both saved. TextUtils.equals counts two null ids as a match.
            List<Payment> loadAll = Payment.loadAll(db, userId);
            Iterator it = new HistoryParser().parse(httpResponse.getBody()).iterator();
            while (it.hasNext())
            {
                Payment payment = (Payment) it.next();
                boolean found = false;
                Iterator stored = loadAll.iterator();
                while (true)
                {
                    if (stored.hasNext())
                    {
                        if (TextUtils.equals(((Payment) stored.next()).getTransactionId(), payment.getTransactionId()))
                        {
                            found = true;
                            break;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                if (!found)
                {
                    payment.save(db);
                }
            }
            return;
        }
    }
}
