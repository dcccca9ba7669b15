/*
 * Stand-in for the payment service's HTTPS API, for the tests and the example. It is not the real
 * service: a local HTTP server on 127.0.0.1 that answers the three requests the library makes
 * (a service's zip bundle, a user's payment history, one product's payment). Inside this JVM every
 * https URL is sent to it. It holds only the services and payments its caller adds, so it answers
 * unpaid until a caller's own call adds a payment.
 */
package mp.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mp.lib.DeviceInfo;

public final class PaymentServiceStub
{
    // System properties, because each Robolectric sandbox loads its own copy of this class while
    // the URL handler factory can be set once per JVM
    private static final String INSTALLED = "mp.stub.installed";
    private static final String PORT = "mp.stub.port";

    private final HttpServer server;
    private final Map<String, String[]> services = new ConcurrentHashMap<String, String[]>();
    private final List<String[]> payments = new CopyOnWriteArrayList<String[]>();
    private final AtomicInteger requestCount = new AtomicInteger();

    private PaymentServiceStub() throws IOException
    {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/", exchange -> {
            try
            {
                this.requestCount.incrementAndGet();
                handle(exchange);
            }
            finally
            {
                exchange.close();
            }
        });
        this.server.start();
    }

    /**
     * Starts a stand-in and sends every https URL opened in this JVM to it.
     */
    public static PaymentServiceStub start() throws IOException
    {
        PaymentServiceStub stub = new PaymentServiceStub();
        System.setProperty(PORT, String.valueOf(stub.server.getAddress().getPort()));
        if (System.getProperty(INSTALLED) == null)
        {
            System.setProperty(INSTALLED, "true");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler()
            {
                @Override
                protected URLConnection openConnection(URL url) throws IOException
                {
                    return new URL("http://127.0.0.1:" + System.getProperty(PORT) + url.getFile()).openConnection();
                }
            });
        }
        return stub;
    }

    public void addService(String serviceId, String secret, String serviceXml, String version)
    {
        this.services.put(serviceId, new String[]{secret, serviceXml, version});
    }

    public void addPayment(String serviceId, String productId, String userId, String transactionId)
    {
        this.payments.add(new String[]{serviceId, productId, userId, transactionId});
    }

    public int getRequestCount()
    {
        return this.requestCount.get();
    }

    public void stop()
    {
        this.server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String bundlePrefix = "/api/services/in-app-library/android/";
        String listPrefix = "/api/in-app-payments/list-by-product/";
        if (path.startsWith(bundlePrefix) && path.endsWith(".zip"))
        {
            String serviceId = decode(path.substring(bundlePrefix.length(), path.length() - 4));
            String[] service = this.services.get(serviceId);
            if (service == null)
            {
                send(exchange, 404, "text/plain", new byte[0]);
            }
            else if (!signedQuery(query, service[0]))
            {
                send(exchange, 403, "text/plain", new byte[0]);
            }
            else if (service[2].equals(query.get("bundleversion")))
            {
                exchange.sendResponseHeaders(304, -1);
            }
            else
            {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                ZipOutputStream out = new ZipOutputStream(zip);
                out.putNextEntry(new ZipEntry("xml/" + serviceId + ".xml"));
                out.write(service[1].getBytes(StandardCharsets.UTF_8));
                out.close();
                exchange.getResponseHeaders().set("Fortumo-BundleVersion", service[2]);
                send(exchange, 200, "application/zip", zip.toByteArray());
            }
        }
        else if (path.equals("/api/in-app-payments/history.xml"))
        {
            String[] service = this.services.get(String.valueOf(query.get("service_id")));
            if (service == null)
            {
                send(exchange, 404, "text/plain", new byte[0]);
            }
            else if (!signedQuery(query, service[0]))
            {
                send(exchange, 403, "text/plain", new byte[0]);
            }
            else
            {
                sendPayments(exchange, query.get("service_id"), service[0], query.get("user_id"), null);
            }
        }
        else if (path.startsWith(listPrefix) && path.split("/").length == 8)
        {
            // appId, userId, productId and the signature of the first three with the secret
            String[] parts = path.substring(listPrefix.length()).split("/");
            String[] service = this.services.get(decode(parts[0]));
            String userId = decode(parts[1]);
            String productId = decode(parts[2]);
            if (service == null)
            {
                send(exchange, 404, "text/plain", new byte[0]);
            }
            else if (!DeviceInfo.encode(decode(parts[0]) + userId + productId + service[0]).equals(parts[3]))
            {
                send(exchange, 403, "text/plain", new byte[0]);
            }
            else
            {
                sendPayments(exchange, decode(parts[0]), service[0], userId, productId);
            }
        }
        else
        {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    // The sig parameter is the encoded name=value pairs sorted by name, followed by the secret
    private static boolean signedQuery(Map<String, String> query, String secret)
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : query.entrySet())
        {
            if (!param.getKey().equals("sig"))
            {
                sb.append(param.getKey()).append('=').append(param.getValue());
            }
        }
        return DeviceInfo.encode(sb.append(secret).toString()).equals(query.get("sig"));
    }

    // The user's payments for the service, and for one product when productId is given
    private void sendPayments(HttpExchange exchange, String serviceId, String secret, String userId, String productId) throws IOException
    {
        StringBuilder xml = new StringBuilder("<payments>");
        for (String[] payment : this.payments)
        {
            if (payment[0].equals(serviceId) && payment[2].equals(userId) && (productId == null || payment[1].equals(productId)))
            {
                xml.append("<payment service_id=\"").append(payment[0]).append("\" product_id=\"").append(payment[1])
                        .append("\" user_id=\"").append(payment[2]).append("\" transaction_id=\"").append(payment[3])
                        .append("\" sig=\"").append(DeviceInfo.encode(payment[0] + payment[2] + payment[1] + payment[3] + secret)).append("\"/>");
            }
        }
        send(exchange, 200, "application/xml", xml.append("</payments>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseQuery(String rawQuery)
    {
        Map<String, String> query = new TreeMap<String, String>();
        if (rawQuery != null)
        {
            for (String pair : rawQuery.split("&"))
            {
                int equals = pair.indexOf('=');
                query.put(decode(equals < 0 ? pair : pair.substring(0, equals)), equals < 0 ? "" : decode(pair.substring(equals + 1)));
            }
        }
        return query;
    }

    private static String decode(String text)
    {
        try
        {
            return URLDecoder.decode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
