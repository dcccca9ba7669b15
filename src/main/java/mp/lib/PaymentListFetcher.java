/*
 * Requests the payment a user made for one product, parses the XML reply into at most one Payment
 * and saves it. fetchPayments calls performRequest directly, so it blocks on the caller's thread.
 * onResponse throws an IOException for any outcome other than a 200 body that parses without an
 * exception. performRequest returns that failure as an error response, and fetchPayments does not
 * return it.
 */
package mp.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.IOException;

import mp.lib.model.Payment;

public final class PaymentListFetcher extends HttpRequestTask
{
    private String apiSecret;
    private String productId;
    private String appId;
    private Context context;
    private String userId;
    private SQLiteDatabase db;

    public final void fetchPayments(Context context, SQLiteDatabase db, String appId, String apiSecret, String productId)
    {
        // An empty app id, product id or secret means no request is sent.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(apiSecret))
        {
            this.db = db;
            this.context = context;
            this.appId = appId;
            this.apiSecret = apiSecret;
            this.productId = productId;
            userId = DeviceInfo.getUserId(this.context);
            // The path ends in the app id, the user id, the product id and an encoded join of
            // those three with the secret. The default 5000 ms timeout and zero retries apply.
            HttpRequest httpRequest = new RequestBuilder().setUri(parseUri("https://a.fortumo.com/").appendPath("api").appendPath("in-app-payments").appendPath("list-by-product").appendPath(this.appId).appendPath(userId).appendPath(this.productId).appendPath(joinParts(this.appId, DeviceInfo.getUserId(this.context), this.productId, this.apiSecret)).build().toString()).addHeader("Accept", "application/xml").build();
            performRequest(httpRequest);
        }
    }

    @Override
    protected final void onResponse(HttpResponse httpResponse)
    {
        try
        {
            super.onResponse(httpResponse);
            if (httpResponse != null && httpResponse.getStatusCode() == 200 && httpResponse.getBody() != null)
            {
                try
                {
                    Payment payment = new PaymentXmlParser(appId, apiSecret, productId, userId).parse(httpResponse.getBody());
                    httpResponse.getBody().close();
                    if (payment != null)
                    {
                        payment.save(db);
                    }
                    // A null parse result also ends here normally, with nothing saved.
                    return;
                }
                catch (IOException e)
                {
                    throw e;
                }
                catch (Exception exception)
                {
                    // Other failures are logged and then reported as an I/O error below
                    ErrorLogger.log(exception);
                }
                finally
                {
                    if (httpResponse.getBody() != null)
                    {
                        httpResponse.getBody().close();
                    }
                }
            }
            // Reached for a non-200 status, a missing body, or a parse failure other than an
            // IOException. The exception has no message.
            throw new IOException();
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    // Throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
