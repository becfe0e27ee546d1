/*
 * Tests HockeyAppManager's crash reporting in two parts: installing the SDK's uncaught-exception
 * handler when the activity resumes, and uploading native crash dumps through NativeCrashManager.
 * A Robolectric shadow replaces NativeCrashManager.doPost, records the URL the code built, and
 * calls the real doPost through a reflector with a LoopbackServer URL instead. The dump test
 * writes two .dmp files and one other file into the storage directory. It then parses each
 * multipart request, and finally waits until the dumps are deleted while the other file stays. The
 * process-wide handler is cleared after each test.
 */
package com.lorbeza.framework.hockeyapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Looper;

import com.lorbeza.engine.application.EngineShadow;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.StartTest;
import com.lorbeza.testing.LoopbackServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Crash reporting on resume, and native crash dumps posted as multipart uploads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineShadow.class, HockeyAppTest.UploadToLoopback.class})
public class HockeyAppTest
{
    private static final String APP_ID = "0123456789abcdef0123456789abcdef";

    /**
     * The upload goes to HockeyApp's fixed host, which can't be reached here: the request the code
     * builds is kept, and posted by the code itself to a loopback server instead.
     */
    @Implements(NativeCrashManager.class)
    public static class UploadToLoopback
    {
        /**
         * URLs that doPost was called with, in call order.
         */
        static final List<String> urls = new ArrayList<String>();
        /**
         * Has to be set before handleDumpFiles runs; the real doPost posts to this URL.
         */
        static String loopback;

        @Implementation
        protected static void doPost(String url, String boundary, File postFile)
        {
            urls.add(url);
            // @Direct invokes the real implementation rather than this shadow, so the multipart
            // body is still built and sent by the code under test.
            reflector(Poster.class).doPost(loopback, boundary, postFile);
        }
    }

    @ForType(NativeCrashManager.class)
    interface Poster
    {
        @Static @Direct
        void doPost(String url, String boundary, File postFile);
    }

    @After
    public void removeCrashHandler()
    {
        // The default handler is global to the process; clearing it stops one test's handler from
        // satisfying the next test's wait loop.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void crashReportingRegistersOnResume() throws Exception
    {
        ActivityController<GameActivity> controller = StartTest.launch(null);
        new HockeyAppManager(APP_ID);
        // Pausing and then resuming runs the resume path where the manager starts crash reporting.
        controller.pause().resume();
        // The SDK looks for earlier crashes in the background, then installs its handler.
        for (int i = 0; i < 200 && Thread.getDefaultUncaughtExceptionHandler() == null; i++)
        {
            // Waits up to 200 × 10 ms, draining the main looper so that work posted back from the
            // background check can run.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("net.hockeyapp.android.ExceptionHandler", Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
    }

    @Test
    public void dumpsArePostedWithTheirLogThenDeleted() throws Exception
    {
        ActivityController<GameActivity> controller = StartTest.launch(null);
        new HockeyAppManager(APP_ID); // made on a running activity, as the engine does
        // The storage directory is the "HockeyApp" folder under the activity's files directory.
        File dir = HockeyAppManager.getStorageDir();
        assertEquals(new File(controller.get().getFilesDir(), "HockeyApp"), dir);
        Files.write(new File(dir, "one.dmp").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(dir, "two.dmp").toPath(), new byte[] {4, 5});
        // This is not a .dmp file, so it is expected to be neither uploaded nor deleted.
        Files.write(new File(dir, "notes.txt").toPath(), new byte[] {9});

        try (LoopbackServer server = new LoopbackServer(""))
        {
            UploadToLoopback.loopback = server.url() + "/upload";
            // Each server.next() returns one request as an array, where index 1 is the body and
            // index 2 is the Content-Type header carrying the boundary.
            NativeCrashManager.handleDumpFiles(dir, APP_ID);
            Set<String> dumps = new TreeSet<String>();
            for (int i = 0; i < 2; i++)
            {
                String[] request = server.next();
                assertTrue(request[2].startsWith("multipart/form-data; boundary="));
                String boundary = request[2].substring("multipart/form-data; boundary=".length());
                String body = request[1];
                // Splitting with limit -1 keeps empty pieces, so both the empty preamble and the
                // trailing "--\r\n" after the last delimiter are counted.
                String[] parts = body.split("--" + boundary, -1);
                // preamble, two parts, then the closing delimiter
                assertEquals(4, parts.length);
                assertEquals("", parts[0]);
                assertEquals("--\r\n", parts[3]);
                assertTrue(parts[1].startsWith("\r\nContent-Disposition: form-data; name=\"attachment0\"; filename=\"crash.dmp\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
                // The dump bytes lie between the blank line that ends the part headers and the
                // CRLF before the next delimiter; for one.dmp these are the bytes 1, 2, 3.
                dumps.add(parts[1].substring(parts[1].indexOf("\r\n\r\n") + 4, parts[1].length() - 2));
                assertTrue(parts[2].startsWith("\r\nContent-Disposition: form-data; name=\"log\"; filename=\"crash.log\"\r\n"));
                // The log part carries the app's package name, version code and version name taken
                // from its package info.
                assertTrue(parts[2].contains("Package: com.belbeza.judi\nVersion Code: 1\nVersion Name: 1.0\n"));
                assertTrue(parts[2].endsWith("\n\nMinidumpContainer\r\n"));
            }
            // The two dumps may arrive in either order, so they are compared as sorted sets.
            assertEquals(new TreeSet<String>(List.of(new String(new byte[] {1, 2, 3}, StandardCharsets.UTF_8),
                    new String(new byte[] {4, 5}, StandardCharsets.UTF_8))), dumps);
        }
        // Deletion can lag behind the uploads, so this polls for up to about one second; the
        // non-short-circuit | evaluates both exists() checks on every pass.
        for (int i = 0; i < 100 && new File(dir, "two.dmp").exists() | new File(dir, "one.dmp").exists(); i++)
            Thread.sleep(10);
        assertArrayEquals(new String[] {"notes.txt"}, dir.list());
        // The activity's cache directory also has to end up empty.
        assertEquals(0, controller.get().getCacheDir().list().length);
        // The shadow saw the real upload URL, built from APP_ID, once for each dump.
        assertEquals(List.of("https://rink.hockeyapp.net/api/2/apps/" + APP_ID + "/crashes/upload",
                "https://rink.hockeyapp.net/api/2/apps/" + APP_ID + "/crashes/upload"), UploadToLoopback.urls);
    }
}
