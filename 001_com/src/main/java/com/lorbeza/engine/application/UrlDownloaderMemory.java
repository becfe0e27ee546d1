/*
 * Collects a download in memory: the base download thread appends each received chunk to a growing
 * byte buffer and adds its length to m_size. getData copies the buffer out only once getState
 * reports STATE_DONE, so a running or failed download yields null.
 */
package com.lorbeza.engine.application;

import java.io.ByteArrayOutputStream;

//
// Internal classes to handle URL download in memory.
//

public class UrlDownloaderMemory extends UrlDownloader {
	private ByteArrayOutputStream m_arrayStream;
	private volatile byte[] m_data;
	private volatile int m_size;

	public UrlDownloaderMemory(String url, int timeout, String httpMethod, String[] httpHeaders, byte[] httpPostData) throws Exception {
		super(url, timeout, httpMethod, httpHeaders, httpPostData);
		m_arrayStream = new ByteArrayOutputStream();
		startThread();
	}

	@Override
	public byte[] getData() {
		//
		// Work only if the download has succeeded
		//

		if (getState() == UrlDownloader.STATE_DONE)
			return m_arrayStream.toByteArray();
		else
			return null;
	}

	@Override
	public int getDataSize() {
		return m_size;
	}

	@Override
	protected void onDataReceived(byte[] data, int length) throws Exception {
		m_arrayStream.write(data, 0, length);
		m_size += length;
	}

	@Override
	protected void onCompletion() throws Exception {
	}
}
