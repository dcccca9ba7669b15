/*
 * The value built by BundleStore.load and handed to BundleCallback.onSuccess; it keeps the service
 * id and secret beside the parsed Document.
 */
package mp.lib.model;

import org.w3c.dom.Document;

/**
 * A service's loaded bundle: its id, its secret and its parsed service XML.
 */
public final class Bundle
{
    private String serviceId;
    private String secret;
    private Document document;

    public Bundle(String serviceId, String secret, Document document)
    {
        this.serviceId = serviceId;
        this.secret = secret;
        this.document = document;
    }
}
