/*
 * Runs UrlDownloaderMemory and UrlDownloaderFile against an HttpServer on loopback, with one
 * context per scenario: plain body, echoed POST, 404, slow stream and stall. The tests never call
 * a start method; they construct a downloader and poll its state through finish until it leaves
 * STATE_RUNNING. Each test then checks the final state, response code and data, or the file
 * written. The server is rebuilt before and stopped after every test, so ports and handlers are
 * not shared between tests.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Downloads from a small HTTP server on loopback, started by the test. */
public class UrlDownloaderTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception
    {
        // Port 0 lets the system pick a free port, which base then reads back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/hello", ex -> {
            byte[] body = "hello, dinosaurs".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/echo", ex -> {
            byte[] in = ex.getRequestBody().readAllBytes();
            // The reply carries method, X-Game header and body, so "POST judi score=42" proves all
            // three were sent, and status 201 shows the code is passed through unchanged.
            String reply = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Game") + " " + new String(in, StandardCharsets.UTF_8);
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(201, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/missing", ex -> {
            byte[] body = "no such egg".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/slow", ex -> {
            // Sends a byte every 100 ms, for two seconds at most.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody())
            {
                for (int i = 0; i < 20; i++)
                {
                    out.write('.');
                    out.flush();
                    Thread.sleep(100);
                }
            }
            catch (Exception e)
            {
                // the client went away
            }
        });
        server.createContext("/stall", ex -> {
            // Starts the body, then stalls for a second.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody())
            {
                out.write('.');
                out.flush();
                // One second is well past the 300 ms timeout used in cancelAndTimeout, so the read
                // blocks long enough to time out.
                Thread.sleep(1000);
            }
            catch (Exception e)
            {
                // the client went away
            }
        });
        // Handlers run on their own threads, so the slow and stall contexts cannot hold up other
        // exchanges.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    private static int finish(UrlDownloader d) throws InterruptedException
    {
        // Polls every 10 ms for at most 5 s; if the downloader is still running at the deadline,
        // the state returned is STATE_RUNNING and the assertion fails instead of the test hanging.
        long end = System.currentTimeMillis() + 5000;
        while (d.getState() == UrlDownloader.STATE_RUNNING && System.currentTimeMillis() < end)
            Thread.sleep(10);
        return d.getState();
    }

    @Test
    public void getIntoMemory() throws Exception
    {
        UrlDownloaderMemory d = new UrlDownloaderMemory(base + "/hello", 2000, "GET", null, null);
        assertEquals(UrlDownloader.STATE_DONE, finish(d));
        assertEquals(200, d.getResponseCode());
        assertEquals("hello, dinosaurs", new String(d.getData(), StandardCharsets.UTF_8));
        // "hello, dinosaurs" is 16 ASCII characters, so 16 UTF-8 bytes.
        assertEquals(16, d.getDataSize());
    }

    @Test
    public void postWithHeadersIntoAFile() throws Exception
    {
        File file = new File(folder.getRoot(), "reply.txt");
        UrlDownloaderFile d = new UrlDownloaderFile(base + "/echo", file.getPath(), 2000, "POST",
                new String[] {"X-Game", "judi", "Content-Type", "text/plain"}, "score=42".getBytes(StandardCharsets.UTF_8));
        assertEquals(UrlDownloader.STATE_DONE, finish(d));
        assertEquals(201, d.getResponseCode());
        // A file download keeps no data in memory; its size must match the bytes written to the
        // file.
        assertNull(d.getData());
        assertEquals("POST judi score=42", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(file.length(), d.getDataSize());
    }

    @Test
    public void errorStatusGivesItsBody() throws Exception
    {
        UrlDownloaderMemory d = new UrlDownloaderMemory(base + "/missing", 2000, "GET", null, null);
        // An error status still ends in STATE_DONE, with the error body kept as data.
        assertEquals(UrlDownloader.STATE_DONE, finish(d));
        assertEquals(404, d.getResponseCode());
        assertEquals("no such egg", new String(d.getData(), StandardCharsets.UTF_8));
    }

    @Test
    public void cancelAndTimeout() throws Exception
    {
        // With timeout 0 the download stays open while /slow trickles; after 250 ms a few bytes
        // have arrived, then cancel must give STATE_CANCELLED and no data.
        UrlDownloaderMemory d = new UrlDownloaderMemory(base + "/slow", 0, "GET", null, null);
        Thread.sleep(250);
        d.cancel(1000);
        assertEquals(UrlDownloader.STATE_CANCELLED, finish(d));
        assertNull(d.getData());

        UrlDownloaderMemory t = new UrlDownloaderMemory(base + "/stall", 300, "GET", null, null);
        // /stall sends one byte and then goes quiet past the 300 ms timeout, so a gap in the
        // middle of the body must end in STATE_TIMEDOUT.
        assertEquals(UrlDownloader.STATE_TIMEDOUT, finish(t));
    }

    @Test
    public void nothingListeningIsASocketError() throws Exception
    {
        // Stopping the server first leaves nothing on the port, so the connection fails and no
        // status is ever read, leaving the response code at -1.
        server.stop(0);
        UrlDownloaderMemory d = new UrlDownloaderMemory(base + "/hello", 2000, "GET", null, null);
        assertEquals(UrlDownloader.STATE_SOCKETERROR, finish(d));
        assertEquals(-1, d.getResponseCode());
    }
}
