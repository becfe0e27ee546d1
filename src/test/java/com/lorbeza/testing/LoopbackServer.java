package com.lorbeza.testing;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: an HTTP server on loopback that stands for an analytics or crash server. It answers
 * every request 200 with the given body and keeps each request's path and body.
 */
public class LoopbackServer implements AutoCloseable
{
    private final HttpServer server;
    private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<String[]>();

    public LoopbackServer(final String reply) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(new String[] {ex.getRequestURI().getPath(), body, ex.getRequestHeaders().getFirst("Content-Type")});
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next request as {path, body, content type}, waiting ten seconds at most. */
    public String[] next() throws InterruptedException
    {
        String[] request = next(10000);
        if (request == null)
            throw new AssertionError("no request reached the server");
        return request;
    }

    /** The next request, or null when none comes in that many milliseconds. */
    public String[] next(long millis) throws InterruptedException
    {
        return requests.poll(millis, TimeUnit.MILLISECONDS);
    }

    public static Map<String, String> form(String body)
    {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : body.split("&"))
        {
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    @Override
    public void close()
    {
        server.stop(0);
    }
}
