/*
 * Turns a history XML body into Payment objects, taking each payment element's own service,
 * product, user and transaction attributes. Unlike PaymentXmlParser, it checks no signature.
 */
package mp.lib;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import mp.lib.model.Payment;

/**
 * Reads the payment history answer: one Payment for each payment element.
 */
public final class HistoryParser
{
    /**
     * A body that does not parse is logged and gives an empty list.
     */
    public final List<Payment> parse(InputStream inputStream)
    {
        List<Payment> payments = new ArrayList<Payment>();
        try
        {
            // getElementsByTagName finds payment elements at any depth, in document order.
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getElementsByTagName("payment");
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Element element = (Element) nodes.item(i);
                // A missing attribute is read as an empty string, not null.
                payments.add(new Payment(element.getAttribute("service_id"), element.getAttribute("product_id"), element.getAttribute("user_id"), element.getAttribute("transaction_id")));
            }
        }
        catch (Exception e)
        {
            // Every failure, including a parse error, ends here, so the caller always gets a list.
            ErrorLogger.log(e);
        }
        return payments;
    }
}
