/*
 * Uploads native crash minidumps (".dmp" files) to the HockeyApp crash service on a background
 * thread. handleDumpFiles reads the cache directory on the calling thread and then starts a
 * worker. The worker lists the dumps and builds one text log shared by all of them. For each dump
 * it writes a multipart/form-data body to a temporary file in the cache directory and posts that
 * file with a fixed length. It then deletes both the temporary file and the dump. Building the
 * body and posting it each catch their exceptions and trace them rather than throwing.
 */
package com.lorbeza.framework.hockeyapp;

import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Random;

import net.hockeyapp.android.Constants;

public class NativeCrashManager
{
    /**
     * Lowercase hexadecimal digits indexed 0 to 15, used to build the random tail of the multipart
     * boundary.
     */
    private static final char []s_hexChars =
    {
        '0',
        '1',
        '2',
        '3',
        '4',
        '5',
        '6',
        '7',
        '8',
        '9',
        'a',
        'b',
        'c',
        'd',
        'e',
        'f'
    };

    /**
     * Returns at once on a null storage directory, which is what getStorageDir yields when its
     * folder cannot be made. The cache directory is read here, before the thread starts, so the
     * worker does not ask ActivityManager for the activity.
     */
    public static void handleDumpFiles(File storageDir, String appId)
    {
        if (storageDir == null)
            return;

        final File   _storageDir = storageDir;
        final File   _cacheDir = ActivityManager.getActivity().getCacheDir();
        final String _appId = appId;

        Thread thread = new Thread("HockeyApp Dump Upload")
        {
            @Override
            public void run()
            {
                handleDumpFilesInThread(_storageDir, _cacheDir, _appId);
            }
        };
        thread.start();
    }

    private static void handleDumpFilesInThread(File storageDir, File cacheDir, String appId)
    {
        //
        // Pick up all the dump files.
        //
        File[] dumpFiles;
        // Only regular files whose names end in ".dmp" are taken; subfolders and other files are
        // left alone.
        dumpFiles = storageDir.listFiles
        (
            new FileFilter()
            {
                @Override
                public boolean accept(File candidate)
                {
                    return candidate.isFile() && candidate.getName().endsWith(".dmp");
                }
            }
        );
        Application.trace("HockeyApp: There are %d dump files to upload.", dumpFiles.length);
        // With no dumps, no log is built and nothing is posted.
        if (dumpFiles.length <= 0)
            return;

        //
        // Generate the log data.  It's always the same content so we do it once and re-use it.
        //
        byte[] logData = createLogData();

        //
        // Process all the files.
        //
        for (File dumpFile : dumpFiles)
            uploadDumpAndLog(cacheDir, appId, dumpFile, logData);
    }

    /**
     * Builds the plain-text log part as key/value lines: package, version code and name, Android
     * version, manufacturer, model and the current date. A blank line and a closing marker line
     * follow. The writer encodes with the platform default charset. If writing fails, an empty
     * array is returned and uploads still go ahead with an empty log part.
     */
    public static byte[] createLogData()
    {
        //
        // Write the data to a byte array.
        //
        Date now = new Date();
        OutputStreamWriter writer = null;
        ByteArrayOutputStream byteStream = null;
        try
        {
            byteStream = new ByteArrayOutputStream();
            writer = new OutputStreamWriter(byteStream);
            writer.write("Package: ");
            writer.write(Constants.APP_PACKAGE);
            writer.write("\nVersion Code: ");
            writer.write(Constants.APP_VERSION);
            writer.write("\nVersion Name: ");
            writer.write(Constants.APP_VERSION_NAME);
            writer.write("\nAndroid: ");
            writer.write(Constants.ANDROID_VERSION);
            writer.write("\nManufacturer: ");
            writer.write(Constants.PHONE_MANUFACTURER);
            writer.write("\nModel: ");
            writer.write(Constants.PHONE_MODEL);
            writer.write("\nDate: ");
            writer.write(now.toString());
            writer.write("\n\nMinidumpContainer");
            // OutputStreamWriter buffers encoded characters, so without this flush toByteArray
            // could miss the tail of the text.
            writer.flush();
            byte[] logData = byteStream.toByteArray();
            // Closing here and again in the finally block does no harm, because a second close on
            // these streams has no effect.
            writer.close();
            byteStream.close();
            return logData;
        }
        catch (IOException e)
        {
            return new byte[0];
        }
        finally
        {
            try
            {
                if (writer != null)
                    writer.close();
                if (byteStream != null)
                    byteStream.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * The finally block deletes the dump even when building or posting fails, so each dump gets
     * exactly one upload attempt and is never retried. The caller-supplied logData is reused
     * unchanged for every dump.
     */
    public static void uploadDumpAndLog(File cacheDir, String appId, File dumpFile, byte []logData)
    {
        Application.trace("HockeyApp: Uploading \"%s\".", dumpFile.getAbsolutePath());

        File postFile = null;
        try
        {
            //
            // Create the boundary and post data.
            //
            String boundary = createSeparatorString();
            postFile = createPostDataFile(cacheDir, boundary, dumpFile, logData);

            //
            // Post the file.
            //
            doPost(String.format("https://rink.hockeyapp.net/api/2/apps/%s/crashes/upload", appId), boundary, postFile);
        }
        finally
        {
            if (postFile != null)
                postFile.delete();
            dumpFile.delete();
        }
    }

    /**
     * Builds a 40-character boundary, matching the builder capacity: 24 dashes followed by 16
     * random hex digits. For example, the dashes might be followed by "3fa09c71d2e4b805". The
     * random tail makes it unlikely that the boundary also occurs inside the binary dump.
     */
    private static String createSeparatorString()
    {
        Random random = new Random();
        StringBuilder builder = new StringBuilder(40);
        int i;

        builder.append("------------------------");
        for (i = 0; i < 16; ++i)
            builder.append(s_hexChars[random.nextInt(16)]);
        return builder.toString();
    }

    /**
     * Writes the whole request body to a temporary "post" file so its length is known before
     * sending. Part one carries the dump as "crash.dmp" under the field "attachment0". Part two
     * carries the log as "crash.log" under the field "log". Each part's content is followed by
     * CRLF before the next delimiter. Returns the file on success; on any exception the partial
     * file is deleted and null is returned.
     */
    private static File createPostDataFile(File cacheDir, String boundary, File dumpFile, byte []logData)
    {
        boolean     success     = false;
        File        tempFile    = null;
        OutputStream tempStream  = null;
        OutputStream bufferedStream = null;
        InputStream inputStream = null;
        try
        {
            //
            // Create a temporary file to hold the data.
            //
            tempFile = File.createTempFile("post", null, cacheDir);
            tempStream = new FileOutputStream(tempFile);
            bufferedStream = new BufferedOutputStream(tempStream);

            //
            // Construct the prefix and suffix.
            //
            inputStream = new FileInputStream(dumpFile);
            Charset ascii = Charset.forName("US-ASCII");
            byte []newline = "\r\n".getBytes(ascii);
            // Each part opens with "--", the boundary and CRLF; the same bytes are reused before
            // every part, and the body ends with the closing delimiter.
            byte []prefix = String.format("--%s\r\n", boundary).getBytes(ascii);
            bufferedStream.write(prefix);
            bufferedStream.write(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\nContent-Type: application/octet-stream\r\n\r\n", "attachment0", "crash.dmp").getBytes(ascii));
            // The dump bytes are copied unchanged, in chunks of up to 8192 bytes.
            streamXfer(inputStream, bufferedStream);
            bufferedStream.write(newline);
            bufferedStream.write(prefix);
            bufferedStream.write(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\nContent-Type: application/octet-stream\r\n\r\n", "log", "crash.log").getBytes(ascii));
            bufferedStream.write(logData);
            bufferedStream.write(newline);
            // The closing delimiter: the boundary between "--" and "--", then CRLF.
            bufferedStream.write(String.format("--%s--\r\n", boundary).getBytes(ascii));
            success = true;
        }
        catch (Exception exception)
        {
            Application.trace("HockeyApp: Exception \"%s\" during generation of POST data.", exception.getClass().getName());
            success = false;
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                }
            }

            // The buffered stream is closed before tempStream, so its remaining bytes are flushed
            // into the file before the file stream underneath it closes.
            if (bufferedStream != null)
            {
                try
                {
                    bufferedStream.close();
                }
                catch (IOException e)
                {
                }
            }

            if (tempStream != null)
            {
                try
                {
                    tempStream.close();
                }
                catch (IOException e)
                {
                }
            }

            // A failed build removes the partial file, so only a complete body is ever returned.
            if (!success && tempFile != null)
            {
                tempFile.delete();
                tempFile = null;
            }
        }

        return tempFile;
    }

    /**
     * Sends the prepared file as a POST, naming the boundary in the Content-Type header. Any
     * exception is caught and traced, so the caller goes on to delete files and handle the next
     * dump.
     */
    private static void doPost(String url, String boundary, File postFile)
    {
        try
        {
            //
            // Prepare the connection.
            //
            HttpURLConnection connection = (HttpURLConnection)(new URL(url).openConnection());
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", String.format("multipart/form-data; boundary=%s", boundary));
            // The server gets 2.5 seconds to accept the connection and 5 seconds for each read.
            connection.setConnectTimeout(2500);
            connection.setReadTimeout(5000);
            // Fixed-length streaming mode uses the file size as the Content-Length, so the
            // connection sends the body without buffering it all in memory first.
            connection.setFixedLengthStreamingMode(postFile.length());
            connection.setUseCaches(false);
            connection.setDoInput(false);
            connection.setDoOutput(true);

            //
            // Transfer the data.
            //
            OutputStream outputStream   = null;
            InputStream  inputStream    = null;
            try
            {
                inputStream  = new FileInputStream(postFile);
                outputStream = connection.getOutputStream();
                streamXfer(inputStream, outputStream);
            }
            finally
            {
                if (outputStream != null)
                {
                    try
                    {
                        outputStream.close();
                    }
                    catch (IOException e)
                    {
                    }
                }

                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }

            // getResponseCode waits for the server's reply after the body is written. The code is
            // only traced, so a rejected upload is handled the same as a successful one.
            int responseCode = connection.getResponseCode();
            connection.disconnect();
            Application.trace("HockeyApp: POST done with response code %d.", responseCode);
        }
        catch (Exception exception)
        {
            Application.trace("HockeyApp: Exception \"%s\" during sending of POST data.", exception.getClass().getName());
        }
    }

    /**
     * Copies until read returns -1 at end of stream, reusing one 8192-byte buffer. Neither stream
     * is closed here; each caller closes its own streams.
     */
    private static void streamXfer(InputStream src, OutputStream dst) throws IOException
    {
        byte []buffer = new byte[8192];
        for (;;)
        {
            int got = src.read(buffer);
            if (got < 0)
                break;
            dst.write(buffer, 0, got);
        }
    }
}
