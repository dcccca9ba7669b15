/*
 * Checks HttpRequestTask.performRequest against servers on 127.0.0.1. One server echoes the
 * method, query, headers and body, so a single string shows what the RequestBuilder settings put
 * on the wire. A port left closed lets the test time connection refusal and the waits between
 * retries. A server that always answers 500 counts its hits, so the number of attempts can be
 * compared for retryable and non-retryable ServiceExceptions thrown from onResponse. Each server
 * binds port 0 and is stopped in a finally block, so a failed assertion never leaves it running.
 */
package mp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTaskTest
{
    // A caller's task: runs the request on the calling thread
    private static final class Task extends HttpRequestTask
    {
    }

    // A caller's task whose check of the response fails, as BundleFetcher's does for an error code
    private static final class FailingTask extends HttpRequestTask
    {
        /**
         * Passed as the first ServiceException argument; the retry test runs with both values and
         * counts how many requests reach the server.
         */
        private final boolean retryable;

        FailingTask(boolean retryable)
        {
            this.retryable = retryable;
        }

        /**
         * Throws for every response whatever its status, so each attempt ends in the exception;
         * the code 8 and the message are not checked by any test.
         */
        @Override
        protected void onResponse(HttpResponse httpResponse)
        {
            // Going through rethrow lets the exception leave onResponse, which declares no throws
            // clause here; T is bound to RuntimeException so the compiler accepts the call.
            FailingTask.<RuntimeException>rethrow(new ServiceException(retryable, 8, "server error"));
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void rethrow(Throwable thrown) throws T
        {
            // The cast to T is erased at run time, so nothing is checked and the Throwable passed
            // in is thrown unchanged.
            throw (T) thrown;
        }
    }

    /**
     * Decodes the collected bytes as UTF-8 only at the end, so a multi-byte character split across
     * reads stays intact; the stream is not closed here.
     */
    private static String read(InputStream in) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int read;
        while ((read = in.read()) != -1)
        {
            out.write(read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void paramsHeadersAndPostBodyArrive() throws Exception
    {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try
            {
                // URI.getQuery returns the query decoded, so "item=a+b" or "item=a%20b" both show
                // as "item=a b"; the test expects setTimeout to arrive as an X-Timeout header.
                String echo = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                        + exchange.getRequestHeaders().getFirst("X-Test") + " " + exchange.getRequestHeaders().getFirst("X-Timeout") + " " + read(exchange.getRequestBody());
                byte[] body = echo.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("X-Echo", "yes");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            catch (Exception e)
            {
                // read declares Exception, which a handler may not throw, so it is wrapped.
                throw new RuntimeException(e);
            }
            finally
            {
                exchange.close();
            }
        });
        server.start();
        try
        {
            // Traced through the echo: POST, query item=a b, X-Test on, X-Timeout 3000 and body
            // hello give the string asserted below.
            HttpRequest request = new RequestBuilder().usePost().setUri("http://127.0.0.1:" + server.getAddress().getPort() + "/echo")
                    .setParams(Collections.singletonMap("item", "a b")).addHeader("X-Test", "on").setTimeout(3000)
                    .setBody("hello".getBytes(StandardCharsets.UTF_8)).build();
            HttpResponse response = new Task().performRequest(request);
            assertEquals(200, response.getStatusCode());
            // The server set X-Echo but the lookup uses lower case, so getHeader is expected to
            // match names without regard to case.
            assertEquals("yes", response.getHeader("x-echo"));
            assertEquals("POST item=a b on 3000 hello", read(response.getBody()));
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    public void refusedConnectionGivesErrorAfterRetries() throws Exception
    {
        // Binding and at once closing a socket yields a port that is very likely free, so the
        // connection is refused.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        long start = System.nanoTime();
        // Two retries 200 ms apart mean at least two waits, 2 × 200 = 400 ms, before the error
        // response comes back.
        HttpResponse response = new Task().performRequest(new RequestBuilder().setUri("http://127.0.0.1:" + port + "/").setRetries(2).setRetryInterval(200).build());
        assertEquals(-1, response.getStatusCode());
        assertTrue(response.getError() instanceof ConnectException);
        assertTrue((System.nanoTime() - start) / 1000000 >= 400);
    }

    @Test
    public void onlyRetryableServiceErrorsAreRetried() throws Exception
    {
        // A one-element array lets the handler lambda update a count that the test reads.
        final int[] requests = new int[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests[0]++;
            // A length of -1 sends the 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try
        {
            // With one retry and no interval, a retried request reaches the server exactly twice
            // and the loop does not wait.
            HttpRequest request = new RequestBuilder().setUri("http://127.0.0.1:" + server.getAddress().getPort() + "/").setRetries(1).setRetryInterval(0).build();
            for (boolean retryable : new boolean[] {true, false})
            {
                requests[0] = 0;
                // The response is ignored; retryable gives 1 + 1 = 2 hits, while non-retryable
                // must stop after the first.
                new FailingTask(retryable).performRequest(request);
                assertEquals(retryable ? 2 : 1, requests[0]);
            }
        }
        finally
        {
            server.stop(0);
        }
    }
}
