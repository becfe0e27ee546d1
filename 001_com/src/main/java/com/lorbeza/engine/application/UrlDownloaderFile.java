/*
 * Streams a download into a file: the constructor opens the file before calling startThread, so
 * the base download thread can append each received chunk and add its length to m_size.
 * onCompletion then closes the file.
 */
package com.lorbeza.engine.application;

import java.io.File;
import java.io.FileOutputStream;

public class UrlDownloaderFile extends UrlDownloader {
    private File m_file;
    private FileOutputStream m_stream;
    private volatile int m_size;

    public UrlDownloaderFile(String url, String filePath, int timeout, String httpMethod, String[] httpHeaders,
            byte[] httpPostData) throws Exception {
        super(url, timeout, httpMethod, httpHeaders, httpPostData);
        m_file = new File(filePath);
        // Opened here, before the thread starts, because onDataReceived writes to it from the
        // download thread.
        m_stream = new FileOutputStream(m_file);
        startThread();
    }

    @Override
    public byte[] getData() {
        // The bytes are kept only in the file, so no array is returned.
        return null;
    }

    @Override
    public int getDataSize() {
        return m_size;
    }

    @Override
    protected void onDataReceived(byte[] data, int length) throws Exception {
        m_stream.write(data, 0, length);
        m_size += length;
    }

    @Override
    protected void onCompletion() throws Exception {
        m_stream.close();
        m_stream = null;
    }
}
