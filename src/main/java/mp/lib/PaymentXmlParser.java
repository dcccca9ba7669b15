/*
 * Parses one product's payment answer and checks its sig attribute against a digest built from the
 * constructor's ids, the answer's transaction id and the secret. The returned Payment takes every
 * field but the transaction id from the constructor, not from the XML.
 */
package mp.lib;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import mp.lib.model.Payment;

/**
 * Reads one product's payment answer and checks that it was signed with the app's secret.
 */
public final class PaymentXmlParser
{
    private String appId;
    private String apiSecret;
    private String productId;
    private String userId;

    public PaymentXmlParser(String appId, String apiSecret, String productId, String userId)
    {
        this.appId = appId;
        this.apiSecret = apiSecret;
        this.productId = productId;
        this.userId = userId;
    }

    /**
     * The first payment, or null when there is none. A payment whose sig does not match throws an
     * IOException.
     */
    public final Payment parse(InputStream inputStream)
    throws Exception
    {
        // Only the first payment element is read; any further ones are ignored.
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getElementsByTagName("payment");
        if (nodes.getLength() == 0)
        {
            return null;
        }
        Element element = (Element) nodes.item(0);
        String transactionId = element.getAttribute("transaction_id");
        // The digest input is appId, userId, productId, transaction id and secret, joined with no
        // separators. For app "77", user "user1", product "gold", transaction "t1" and secret
        // "secret77", that input is "77mxca8rzhwq2ctstrq44".
        if (!DeviceInfo.encode(this.appId + this.userId + this.productId + transactionId + this.apiSecret).equals(element.getAttribute("sig")))
        {
            throw new IOException("payment signature does not match");
        }
        // The transaction id is the only value taken from the answer, and it has already passed
        // the sig check.
        return new Payment(this.appId, this.productId, this.userId, transactionId);
    }
}
