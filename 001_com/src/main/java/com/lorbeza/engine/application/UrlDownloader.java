package com.lorbeza.engine.application;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

//
// Internal classes to handle download in a separate thread
//

public abstract class UrlDownloader {
	/**
	 * States are consecutive ints; getState() reports STATE_RUNNING while the thread is alive and
	 * one of the others once it has exited.
	 */
	public static final int STATE_RUNNING = 0;
	public static final int STATE_DONE = STATE_RUNNING + 1;
	public static final int STATE_CANCELLED = STATE_DONE + 1;
	public static final int STATE_TIMEDOUT = STATE_CANCELLED + 1;
	public static final int STATE_SOCKETERROR = STATE_TIMEDOUT + 1;
	public static final int STATE_IOERROR = STATE_SOCKETERROR + 1;

	// Abort check delay in nanoseconds
	private static final long ABORT_CHECK_DELAY = 50 * 1000000;

	/**
	 * Stays null until startThread() runs, and getState() reads that as STATE_SOCKETERROR.
	 */
	private Thread m_thread;
	/**
	 * Volatile because cancel() sets it from the caller's thread while the download thread polls
	 * it.
	 */
	private volatile boolean m_abort;
	private String m_url;
	private int m_timeout;
	private String m_httpMethod;
	private String[] m_httpHeaders;
	private byte[] m_httpPostData;
	private volatile int m_state;
	private volatile int m_responseCode;

	/**
	 * The timeout is in milliseconds and serves as connect, read and overall per-step limit; 0
	 * disables the overall limit. Headers come as name/value pairs.
	 */
	public UrlDownloader(String url, int timeout, String httpMethod, String[] httpHeaders, byte[] httpPostData) throws Exception {
		m_url = url;
		m_timeout = timeout;
		m_httpMethod = httpMethod;
		m_httpHeaders = httpHeaders;
		m_httpPostData = httpPostData;
	}

	protected final void startThread() {
		m_thread = new Thread(new Runnable() {
			@Override
			public void run() {
				threadProc();
			}
		});
		m_thread.setName(String.format("Url Download Thread: %s", m_url));
		m_thread.start();
	}

	/**
	 * A negative timeout falls back to the construction timeout; 0 joins without limit. Only the
	 * first call does anything, since later calls see m_abort already set.
	 */
	public final void cancel(int timeout) throws Exception {
		//
		// Return immediately if cancellation has already been initiated
		//

		if (m_abort)
			return;

		//
		// Setting this flag should result in the thread terminating in a
		// relatively short time.
		//

		m_abort = true;

		//
		// If the thread object has already been created, then join with
		// the thread so that we can block the caller until the thread has
		// terminated. If the specified timeout is exceeded while waiting for
		// the thread to exit, then interrupt it.
		//

		if (m_thread != null) {
			//
			// If the specified timeout is less than 0 milliseconds, then
			// take the connection timeout specified at construction time.
			//

			if (timeout < 0)
				timeout = m_timeout;

			//
			// If the specified timeout is greater than 0 milliseconds, wait
			// the specified amount of time for the download thread to exit.
			// If the download thread does not exit, then interrupt it.
			//
			// Else, wait indefinitely for the download thread to exit.
			//

			if (timeout > 0) {
				long startTime = System.currentTimeMillis();

				m_thread.join(timeout);

				// join(timeout) can return early, so the thread is polled until the full timeout
				// has passed before it is interrupted.
				do {
					if (!m_thread.isAlive())
						return;
				} while ((System.currentTimeMillis() - startTime) <= timeout);

				m_thread.interrupt();
			} else {
				m_thread.join();
			}
		}
	}

	public final int getState() {
		//
		// If the thread object was never created, then
		// consider this as a "read socket error".
		//

		if (m_thread == null)
			return STATE_SOCKETERROR;

		//
		// If the download thread is still alive, return
		// the "running" state.
		//

		if (m_thread.isAlive())
			return STATE_RUNNING;

		//
		// Otherwise, return the download thread exit state.
		//

		return m_state;
	}

	// Return the HTTP response code
	public final int getResponseCode() {
		return m_responseCode;
	}

	public abstract byte[] getData();

	public abstract int getDataSize();

	/**
	 * The state starts as STATE_SOCKETERROR, so any exception before a more specific state is set
	 * is reported as a socket error. onCompletion() and cleanup always run, whatever the outcome.
	 */
	protected final void threadProc() {
		boolean ioerror = false;
		URLConnection connection = null;
		InputStream stream = null;
		ExecutorService executor = null;
		CleanupCb cleanupCb;

		try {
			m_responseCode = -1;
			m_state = STATE_SOCKETERROR;

			// The connection is wrapped by Firebase Performance instrumentation, so the cast back
			// to URLConnection keeps later HttpURLConnection checks working.
			connection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(m_url).openConnection());

			connection.setConnectTimeout(m_timeout);
			connection.setReadTimeout(m_timeout);
			connection.setUseCaches(false);
			connection.setDefaultUseCaches(false);

			if (connection instanceof HttpURLConnection) {
				HttpURLConnection httpConnection = (HttpURLConnection) connection;

				if (m_httpMethod != null)
					httpConnection.setRequestMethod(m_httpMethod);

				if (m_httpHeaders != null) {
					// Reads m_httpHeaders[i + 1], so an odd-length array throws and ends as
					// STATE_SOCKETERROR.
					for (int i = 0; i < m_httpHeaders.length; i += 2)
						httpConnection.setRequestProperty(m_httpHeaders[i], m_httpHeaders[i + 1]);
				}

				if (m_httpPostData != null) {
					// getOutputStream() and getResponseCode() run directly on this thread, without
					// the abort check, so cancel() cannot stop them before the timeouts fire.
					httpConnection.setDoOutput(true);
					OutputStream os = httpConnection.getOutputStream();
					os.write(m_httpPostData);
					os.flush();
					os.close();
				}

				m_responseCode = httpConnection.getResponseCode();
			}

			// One worker thread runs every blocking step, so this thread can keep checking m_abort
			// and the overall timeout while the worker waits.
			executor = Executors.newSingleThreadExecutor();

			ConnectCb connectCb = new ConnectCb(connection);
			try {
				callWithAbortCheckOnSocket(executor, connectCb);
			} catch (TimeoutException e) {
				m_state = STATE_TIMEDOUT;
				return;
			} catch (InterruptedException ie) {
				m_state = STATE_CANCELLED;
				return;
			}

			OpenStreamCb openStreamCb = new OpenStreamCb(connection);
			try {
				stream = callWithAbortCheckOnSocket(executor, openStreamCb);
			} catch (TimeoutException e) {
				m_state = STATE_TIMEDOUT;
				return;
			} catch (InterruptedException ie) {
				m_state = STATE_CANCELLED;
				return;
			}

			ReadCb readCb = new ReadCb(stream);

			while (true) {
				int length;

				// Checked before each read so that cancel() takes effect between chunks even when
				// reads return quickly.
				if (m_abort) {
					m_state = STATE_CANCELLED;
					return;
				}

				try {
					length = callWithAbortCheckOnSocket(executor, readCb);
				} catch (TimeoutException e) {
					m_state = STATE_TIMEDOUT;
					return;
				} catch (InterruptedException ie) {
					m_state = STATE_CANCELLED;
					return;
				}

				if (length == -1)
					break;

				// A failure while handling received data is reported as an I/O error
				try {
					onDataReceived(readCb.buffer, length);
				} catch (Exception e) {
					// Marks failures in the subclass callback so the outer catch reports
					// STATE_IOERROR rather than STATE_SOCKETERROR.
					ioerror = true;
					throw e;
				}
			}

			m_state = STATE_DONE; // download is now successfully done
		} catch (Exception e) {
			if (ioerror)
				m_state = STATE_IOERROR;
			else
				m_state = STATE_SOCKETERROR;
		} finally {
			try {
				onCompletion();
			} catch (Exception e) {
			}

			//
			// If the operation was successful, close the input stream,
			// if applicable, and disconnect the HTTP connection, if applicable,
			// synchronously. Otherwise in case of an error, execute
			// the code asynchronously (because closing the input stream
			// or disconnecting the HTTP connection may block the thread
			// for a long time).
			//

			cleanupCb = new CleanupCb(connection, stream, executor);

			// On failure, closing or disconnecting can block, so cleanup is handed to the
			// executor; this thread can still exit and getState() can report the final state.
			if (m_state == STATE_DONE) {
				cleanupCb.run(); // in case of success, close the stream synchronously
			} else {
				if (executor == null) {
					// A failure before the executor was created still needs a thread for the
					// asynchronous cleanup; CleanupCb shuts it down when done.
					executor = Executors.newSingleThreadExecutor();
					cleanupCb.setExecutor(executor);
				}
				executor.execute(cleanupCb); // in case of error, close the stream asynchronously
			}
		}
	}

	protected abstract void onDataReceived(byte[] data, int length) throws Exception;

	protected abstract void onCompletion() throws Exception;

	/**
	 * Waits in slices of at most 50 ms so m_abort is noticed quickly. For example, a 120 ms
	 * timeout gives waits of 50, 50 and 20 ms before TimeoutException. An abort cancels the task
	 * and is reported as InterruptedException.
	 */
	private final <T> T callWithAbortCheck(ExecutorService executor, Callable<T> cb) throws TimeoutException, InterruptedException, ExecutionException {
		boolean timeoutEnabled = (m_timeout != 0) ? true : false;
		// Milliseconds to nanoseconds; the long literal keeps large timeouts from overflowing int
		// arithmetic.
		long timeout = m_timeout * 1000000L; // timeout in nanoseconds
		long startTime = timeoutEnabled ? System.nanoTime() : 0;

		Future<T> future = executor.submit(cb);
		T result;

		while (true) {
			long delay;

			if (timeoutEnabled) {
				delay = timeout - (System.nanoTime() - startTime);
				if (delay <= 0) {
					future.cancel(true);
					throw new TimeoutException();
				}
				delay = Math.min(delay, ABORT_CHECK_DELAY);
			} else {
				delay = ABORT_CHECK_DELAY;
			}

			try {
				result = future.get(delay, TimeUnit.NANOSECONDS);
				break;
			} catch (TimeoutException e) {
				if (m_abort) {
					future.cancel(true);
					throw new InterruptedException();
				}
			}
		}

		return result;
	}

	private final <T> T callWithAbortCheckOnSocket(ExecutorService executor, Callable<T> cb) throws TimeoutException, InterruptedException, ExecutionException {
		try {
			return callWithAbortCheck(executor, cb);
		} catch (ExecutionException ee) {
			//
			// Translate a SocketTimeoutException to a TimeoutException
			//

			Throwable cause = ee.getCause();

			// A socket connect or read timeout then ends as STATE_TIMEDOUT, the same as the
			// overall timeout.
			if (cause != null && cause instanceof SocketTimeoutException) {
				TimeoutException te = new TimeoutException();
				te.initCause(cause);
				throw te;
			} else {
				throw ee;
			}
		}
	}

	private static class ConnectCb implements Callable<Object> {
		private final URLConnection m_connection;

		public ConnectCb(URLConnection connection) {
			m_connection = connection;
		}

		@Override
		public Object call() throws Exception {
			m_connection.connect();
			return null;
		}
	}

	private static class OpenStreamCb implements Callable<InputStream> {
		private final URLConnection m_connection;

		public OpenStreamCb(URLConnection connection) {
			m_connection = connection;
		}

		@Override
		public InputStream call() throws Exception {
			InputStream stream;

			if (m_connection instanceof HttpURLConnection) {
				//
				// If loading an HTTP resource and a HTTP error code higher than or equal to 400
				// is returned, call getErrorStream() instead of getInputStream(). Otherwise, a
				// FileNotFoundException is thrown.
				//

				HttpURLConnection httpConnection = (HttpURLConnection) m_connection;

				// Responses of 400 or more read the error body, so the download completes with
				// that body and the caller must check getResponseCode(). getErrorStream() may give
				// null, and the first read then fails as a socket error.
				if (httpConnection.getResponseCode() >= 400)
					stream = httpConnection.getErrorStream();
				else
					stream = m_connection.getInputStream();
			} else {
				stream = m_connection.getInputStream();
			}

			return stream;
		}
	}

	private static class ReadCb implements Callable<Integer> {
		private final InputStream m_stream;

		/**
		 * A single 64 KiB buffer is reused for every read, so onDataReceived must consume the data
		 * before the next read.
		 */
		public final byte[] buffer = new byte[64 * 1024];

		public ReadCb(InputStream stream) {
			m_stream = stream;
		}

		@Override
		public Integer call() throws Exception {
			return m_stream.read(buffer);
		}
	}

	private static class CleanupCb implements Runnable {
		private final URLConnection m_cleanupConnection;
		private final InputStream m_cleanupStream;
		private ExecutorService m_cleanupExecutor;

		public CleanupCb(URLConnection cleanupConnection, InputStream cleanupStream, ExecutorService cleanupExecutor) {
			m_cleanupConnection = cleanupConnection;
			m_cleanupStream = cleanupStream;
			m_cleanupExecutor = cleanupExecutor;
		}

		public void setExecutor(ExecutorService executor) {
			m_cleanupExecutor = executor;
		}

		@Override
		public void run() {
			if (m_cleanupStream != null) {
				try {
					m_cleanupStream.close();
				} catch (IOException e) {
				}
			}

			if (m_cleanupConnection != null) {
				if (m_cleanupConnection instanceof HttpURLConnection) {
					HttpURLConnection httpConnection = (HttpURLConnection) m_cleanupConnection;
					httpConnection.disconnect();
				}
			}

			// shutdown() still lets this task finish when it runs on the same executor, and
			// afterwards the worker thread exits.
			if (m_cleanupExecutor != null)
				m_cleanupExecutor.shutdown();
		}
	}
}
