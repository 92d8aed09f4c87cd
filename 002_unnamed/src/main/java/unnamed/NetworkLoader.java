/*
 * Runs HTTP requests one at a time on a background worker thread that takes Request objects from a
 * queue, and downloads and plays tones. The static methods work on one shared instance: enqueue
 * creates it if needed, and queueRequest appends a request and notifies the worker, whose run loop
 * takes the head of the queue and passes it to processRequest. processRequest builds a GET URL or
 * a multipart POST body, waits for the response code, reads the body while reporting progress,
 * retries on error, and reports the result to the request's NetworkListener. The busy flag, read
 * and written under lock, is true only while the worker waits for a response code. restart and
 * abort check it to decide whether to replace the whole loader or only drop the queue.
 */
package unnamed;

import com.sprintpcs.media.Clip;
import com.sprintpcs.media.Player;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import tonemaker.Tn;

public final class NetworkLoader implements Runnable
{
	public static String statusScript = "GetFullStatus.php";
    public static String mainMenuPath = "pwap/mainmenu.pwap";
    /**
     * Reset to 40000 after each successful non-tone response is delivered.
     */
    public static int defaultTimeout = 40000;
    public static String serverHost = "203.0.113.28:8000";

	private static NetworkLoader instance = null;
	private static NetworkListener listener = null;

	private boolean aborting = false;
	private Vector pending = new Vector();

    /**
     * Makes queueRequest sleep 800 ms once, on the first request this loader receives.
     */
    private boolean firstRequest = true;
	private Tn app = null;
	/**
	 * Set by errors in processRequest and by failures while closing streams. queueRequest clears
	 * it before queuing and throws if it is set afterwards.
	 */
	private boolean failed;

    private Thread worker;
    /**
     * Always read and written while holding lock, so restart and abort can see whether
     * getResponseCode is blocking.
     */
    private boolean busy= false;
	private boolean stopped = false;
    private long lastRequestTime = 0;
	/**
	 * A separate monitor from the instance itself, so restart can test busy without taking the
	 * instance monitor that queueRequest and abort hold.
	 */
	private Integer lock = new Integer(1);
	private int progress = 0;

	private HttpConnection connection = null;
	private InputStream input = null;
	private OutputStream output = null;
	/**
	 * abort moves the open connection and stream into these two fields, and the finally block of
	 * processRequest closes them.
	 */
	private HttpConnection staleConnection = null;
	private InputStream staleInput = null;

    /**
     * Counters that are raised and lowered around the thread start, waits, notifies and lock
     * entries. Each pair returns its counter to its earlier value.
     */
    private static int constructions = 0;
    private static int threadStarts = 0;
    private static int runningCount = 0;
    private static int waitingCount = 0;
    private static int notifyCount = 0;
    private static int activeSections = 0;

	public static int state = 0;

	/**
	 * Each construction starts a new worker thread at once, running run on this object.
	 */
	public NetworkLoader() {
		constructions++;
		threadStarts++;

		worker = new Thread(this);
		worker.start();
	}

	/**
	 * Queues the download of a tone from the given uri; the tone is played
	 * once it has been loaded.
	 *
	 * @param app
	 * @param uri
	 * @param mimeType
	 * @throws Exception
	 */
	public static void loadUri(Tn app, String uri, String mimeType) throws Exception {
		// processRequest recognises a tone download by the request name and reads these two keys
		// from the parameters.
		Hashtable params = new Hashtable();
		params.put("uri", uri);
		params.put("mime", mimeType);

		// Requires an existing instance, because restart dereferences it before enqueue can create
		// one. The restart clears or replaces the loader, so the tone request does not wait behind
		// older requests.
		NetworkLoader.restart();
		// A plain request, so run fetches it with GET.
		NetworkLoader.enqueue(true, "uri_noStream", params, null, app);
        instance.progress = 20;
	}

	/**
	 * A value from 0 to 100 written by processRequest. An instance must exist.
	 */
	public static int getProgress() {
	       return instance.progress;
	}

	/**
	 * Restarts the NetworkLoader.  If it is waiting for a server response, a new
	 * loader replaces it; otherwise the current request is aborted.
	 *
	 * @throws Exception
	 */
	public static void restart() throws Exception {
        // If the worker is blocked in getResponseCode, the old loader is marked stopped. Its
        // worker returns once the response arrives and then leaves its loop, and a fresh loader
        // with an empty queue takes its place. In either branch, the listener of the last
        // processed request gets onComplete.
        activeSections++;
        synchronized(instance.lock) {
        	activeSections--;
			if (instance.busy) {
				instance.stopped = true;
				instance = null;
				instance = new NetworkLoader();
				if (listener != null) {
					listener.onComplete();
				}
				return;
			}
        }

		// The worker is not awaiting a response, so the current loader is kept, its queue is
		// cleared and its open connection is handed over for closing.
		instance.abort();

		if (listener != null) {
			listener.onComplete();
		}
	}

	/**
	 * Returns the time at which the current request was started, or 0
	 * if no request is pending.
	 *
	 * @return
	 */
	public static long getLastRequestTime() {
		return instance.lastRequestTime;
	}

	/**
	 * Returns true unless the NetworkLoader is waiting for a server response.
	 *
	 * @return
	 */
	public static boolean isIdle() {
		if (instance.busy == false)
			return true;
		return false;
	}

	/**
	 * Adds a request to the queue and wakes up the worker thread.
	 *
	 * @param plain
	 * @param url
	 * @param params
	 * @param notifier
	 * @param app
	 * @throws Exception
	 */
	private synchronized void queueRequest(boolean plain, String url, Hashtable params, NetworkListener notifier, Tn app) throws Exception {
		// The method is synchronized on this loader, which makes the notify call legal. The
		// worker, waiting in run on the same monitor, therefore sees the new element. Exceptions
		// here are swallowed.
		try {
			this.app = app;

			failed = false;

			if (firstRequest) {
                try {
                    // The sleep happens while holding the monitor, so the worker cannot take a
                    // request during it.
                    Thread.sleep(800);
                } catch (InterruptedException e) {}
				firstRequest = false;
			}

			// The overlay is shown for every request except tone downloads and "loop audio", and
			// only when showRequestProgress is set and the request was not cancelled.
			if (url != "uri_noStream" && url != "loop audio") {
				if (Tn.showRequestProgress) {
					if (app.requestCancelled == false) {
						app.showOverlay();
					}
				}
			}

            pending.addElement(new Request(plain, url, params, notifier));
			notifyCount++;
			notify();
			notifyCount--;
		} catch (Exception e) {
		}

		if (failed)
		   throw new Exception("HTTP connection error!");
	}

	public static void enqueue(boolean plain, String url, Hashtable params, NetworkListener notifier, Tn app) throws Exception {
		if (instance == null)
			instance = new NetworkLoader();

		instance.queueRequest(plain, url, params, notifier, app);
	}

	/**
	 * stopped is checked only at the top of each pass, after a request has been handled.
	 */
	public final void run() {
		runningCount++;

		for (;;) {
			if (stopped)
				break;

			Request requestToProcess = null;

			synchronized (this) {
				while (pending.size() == 0) {
					try {
						waitingCount++;
						wait();
						waitingCount--;
					} catch (InterruptedException e) {}
				}

				// app was set by the latest queueRequest. Publishing currentRequest before removal
				// happens under the same monitor that queueRequest uses.
				requestToProcess = (Request)pending.elementAt(0);
				app.currentRequest = requestToProcess;
				pending.removeElementAt(0);
			}

			// Plain requests are fetched with GET. A "loop audio" request replays the current clip
			// without any network access. Every other request is sent as a POST.
			if (requestToProcess.plain)
				processRequest(requestToProcess, false);
			else {
				if (requestToProcess.name == "loop audio") {
					Player.play(Tn.audioClip, 0);
					continue;
				}
				processRequest(requestToProcess, true);
			}
		}
		runningCount--;
	}

	/**
	 * Builds a Clip from the bytes in savedTone. It uses the committed tone MIME type, or the
	 * qcelp type when none is set. Errors are only printed.
	 */
	private static void playCachedClip() {
		// plays the tone that was downloaded last
    	try
        {
        	SoundPlayer.setEnabled(true);

            String mime = Tn.qcelpMimeType;

            Tn.audioClip = new Clip(Tn.savedTone, Tn.toneMimeType != null ? Tn.toneMimeType : mime, 1, 0);
            SoundPlayer.playClip(Tn.audioClip);
            SoundPlayer.refreshDisplay();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

	private void processRequest(Request request, boolean post) {
		// With numNetRetries = 2, attempts run with retries at 2, 1 and 0, so there are three
		// tries. lastError rises by one on each try after the first.
		int retries = Tn.numNetRetries;
		boolean success = false;
		String errorMessage = null;
		byte[] buffer = null;
		boolean isError = false;

		// Stored in the static field so that restart can notify this request's listener.
		listener = request.listener;
		progress = 0;

		// failed requests are repeated until the retries are used up
		while (retries >= 0 && success == false) {
			buffer = null;
			errorMessage = null;
			isError = false;
			progress = 0;

			if (retries < Tn.numNetRetries) {
				Tn.lastError++;
			}

			retries--;

			try {
				String requestUrl, uriset;

				// A tone download returns without any listener callback when the uri is empty.
				// When the uri equals the last committed toneUri, it replays the cached clip
				// without network access.
				if (request.name == "uri_noStream") {
					uriset = (String)request.params.get("uri");
					String mimeType = (String)request.params.get("mime");

					if (uriset == null || uriset == "")
						return;

					if (Tn.toneUri != null) {
						if (uriset.equals(Tn.toneUri)) {
							playCachedClip();
							return;
						}
					}

					Random rand = new Random();
					rand.setSeed(new java.util.Date().getTime());

					// The name and mime type are held here and committed to toneUri and
					// toneMimeType only after a successful download.
					Tn.pendingToneUri = uriset;
					Tn.pendingToneMimeType = mimeType;

					// A random number is added as the rand query parameter, so each download URL
					// differs.
					requestUrl = uriset + "?rand=" + rand.nextInt();
				}
				else {
					if(!post) {
						requestUrl = buildUrl(request);
						requestUrl += app.urlAppend;

						if (app.customerId != null)
							requestUrl += "&UserID=" + app.customerId;

					} else {
						if (request.name.startsWith("http://"))
						   requestUrl = request.name;
						else
						   requestUrl = "http://" + serverHost + "/" + request.name;
					}
				}

                lastRequestTime = (new Date()).getTime();

				if (post == false) {
					connection = (HttpConnection)Connector.open(requestUrl);
					// noKeepAlive takes precedence over yesKeepAlive. With neither set, no
					// Connection header is added.
					if (Tn.noKeepAlive) {
						connection.setRequestProperty("Connection", "close");
					} else if (Tn.yesKeepAlive) {
						connection.setRequestProperty("Connection", "Keep-Alive");
						connection.setRequestProperty("Keep-Alive", "10000");
					}
				} else {
					connection = (HttpConnection)Connector.open(requestUrl, Connector.READ_WRITE);
					if (connection == null) {
						throw new IOException("Connection error!");
					}

					// The body starts with one boundary line, and writeFormPart adds each
					// parameter followed by another boundary line. The onProgress calls on this
					// path require a non-null listener.
					connection.setRequestMethod("POST");
					String delimiter = "---------------------------7d226f700d0";
					connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + delimiter);

					int contentLength = 0;
					connection.setRequestProperty("Connection", "close");

					output = ((OutputConnection)connection).openOutputStream();

					// header
					String header = "--" + delimiter + "\r\n";
					output.write(header.getBytes());

					// fields
					Enumeration enumKeys = request.params.keys();
					String key;

					while (enumKeys.hasMoreElements()) {
						key = (String)enumKeys.nextElement();
						writeFormPart(key, (String)request.params.get(key), output, delimiter);

						System.out.println(key + " = " + request.params.get(key));
					}

					request.listener.onProgress(45);
					output.flush();
					output.close();
					output = null;

					request.listener.onProgress(98);
				}

				activeSections++;
	            synchronized(lock) {
	            	activeSections--;
	                // Set just before getResponseCode, the only call that restart treats as
	                // replaceable.
	                busy = true;
	            }

                progress = 20;

                int status = connection.getResponseCode();

				// A loader replaced while waiting returns here with no callbacks. The finally
				// block still runs and closes its streams.
				if (stopped == true)
					return;

				activeSections++;
	            synchronized(lock) {
	            	activeSections--;
	                busy = false;
	            }

	            if (status == HttpConnection.HTTP_OK) {
					lastRequestTime = 0;
					long length = ((ContentConnection)connection).getLength();
					int percentage = 0;
					int blockSize = 0;
					// For a length of 5000, tickSize is 50. An unknown length of -1 gives 0, so
					// the streaming loop below bumps the percentage on every other byte.
					int tickSize = (int)length / 100;

					input = ((InputConnection)connection).openInputStream();

					if (input == null) {
						throw new IOException("Connection error!");
					}

	            	new java.util.Date().getTime();

					// With a known length, a GET reads into an exact-size array, and progress runs
					// from 50 to 100. For example, 500 of 2000 bytes gives 50 + 25000/2000 = 62. A
					// negative read throws, and a zero read ends the loop.
					if (post == false && length > 0) {
						byte[] data = new byte[(int)length];
						int bytesRead = 0;
						int read = -1;
						progress = 50;

						while (bytesRead < length && read != 0) {
							read = input.read(data, bytesRead, (int)(length - bytesRead));
							if (read < 0)
								throw new IOException("Connection error!");
							bytesRead += read;
                   			percentage = (int)(50 + ((50 * bytesRead) / length));
                            if (percentage > progress) {
                                progress = percentage;
                                if (request.listener != null) {
                                    request.listener.onProgress(progress);
                                }
                            }

						}

						// Tone bytes go to savedTone and leave buffer null, so the ERROR check
						// below skips them.
						if (request.name == "uri_noStream") {
							Tn.savedTone = data;
		                    new java.util.Date().getTime();
						}
						else {
							buffer = data;
						}
					}
					else {
						// POST responses and bodies of unknown length are read byte by byte. Here
						// percentage starts from 0 and rises by one every tickSize + 1 bytes.
						ByteArrayOutputStream stash = null;

						if (length > 0)
						   stash = new ByteArrayOutputStream((int)length);
						else
						   stash = new ByteArrayOutputStream();

						int ch;

						while ((ch = input.read()) != -1) {
							stash.write(ch);
							blockSize++;

							if (blockSize > tickSize) {
								percentage++;

								if (percentage > progress) {
									progress = percentage;
								}

								blockSize = 0;
								if (request.listener != null)
									request.listener.onProgress(progress);
							}
						}

						// An empty body counts as an error, so the attempt is retried.
						if (stash.size() < 1) {
							isError = true;
							errorMessage = "Server returned empty document.";
						} else if (request.name == "uri_noStream") {
							Tn.savedTone = stash.toByteArray();
						} else {
							buffer = stash.toByteArray();
						}

                    }

					String er1 = "ERROR";
					byte[] er2= er1.getBytes();
					// A response whose first five bytes spell "ERROR" is turned into an exception,
					// and so into a retried failure.
					if(buffer != null && buffer.length >= er2.length)
					{
						if( buffer[0] == er2[0] &&
							buffer[1] == er2[1] &&
							buffer[2] == er2[2] &&
							buffer[3] == er2[3] &&
							buffer[4] == er2[4]  )
						{
							throw new Exception("Invalid Packet Format.");
						}
					}
	            }
				else {
					// failed
					throw new IOException("Connect failure.Incorrect http status " + status);
	            }
			} catch(Exception e) {
				activeSections++;
	            synchronized(lock) {
	            	activeSections--;
	            }

				// While aborting, the failure caused by closing the connection is not reported.
				// The buffer is dropped and isError stays false.
				if (aborting) {
					buffer = null;
				} else {
					isError = true;
					errorMessage = e.getMessage();
					isError = true;
					failed = true;

					// When there is no exception message and these conditions hold, a hint is
					// shown instead of an empty message.
					if ( Tn.recordPromptShown && state == 16 && errorMessage == null ) {
						errorMessage = "  It may be necessary to exit ToneMaker and start the application again before network will function.";
					}
				}
			} finally {
				// Runs on every exit from the try, including the returns above. It closes the live
				// resources and any stale ones that abort handed over, and a failed close sets
				// failed.
				activeSections++;
	            synchronized(lock) {
	            	activeSections--;
	                busy = false;
	            }

				if (input != null) {
					try {
						input.close();
					}
					catch (Exception ex) {
						failed = true;
					}
					input = null;
				}

				if (output != null) {
					try {
						output.close();
					}
					catch (IOException ex) {
						failed = true;
						ex.getMessage();
					}
					output = null;
				}

				if (connection != null) {
					try {
						connection.close();
					}
					catch (Exception ex) {
						failed = true;
					}
					connection = null;
				}

				if (staleConnection != null) {
					try {
						staleConnection.close();
					}
					catch (Exception ex) {
						failed = true;
					}
					staleConnection = null;
				}

				if (staleInput != null) {
					try {
						staleInput.close();
					}
					catch (Exception ex) {
						failed = true;
					}
					staleInput = null;
				}
			}

			activeSections++;
            synchronized(lock) {
            	activeSections--;
                busy = false;
            }

            lastRequestTime = 0;

			if (stopped == true)
				return;

			if (isError == false)
				success = true;
		}

		// Once retries are spent, onNetworkError receives an empty string when no message was
		// captured.
		if (isError) {
			if (request.listener != null) {
				request.listener.onNetworkError(errorMessage != null ? errorMessage : "");
			}
		}
		else {
			// A successful pass during an abort only clears the flag and delivers nothing.
			if (aborting) {
				aborting = false;
				return;
			} else if (request.name == "uri_noStream") {
                // The pending uri and MIME type are committed only here, after a successful
                // download, so a failed download keeps the previous cached tone.
                Tn.toneUri = Tn.pendingToneUri;
                Tn.toneMimeType = Tn.pendingToneMimeType;
				playCachedClip();
				return;
			}

			defaultTimeout = 40000;

			// Requires a non-null listener for requests other than tone downloads.
			request.listener.onResponse(request.name, buffer);
		}
	}

	/**
	 * Builds a request url for a Request object.
	 *
	 * @param request
	 * @return
	 */
	private static String buildUrl(Request request) {
		String url = request.name;

		if (url.startsWith("http://") == false)
			url = "http://" + serverHost + "/" + request.name;

		// If there is no query string specified, we start a query string
		if (url.indexOf("?") == -1)
		   url += "?";

		String key;
		Enumeration keys = request.params.keys();
		boolean first = true;

		while (keys.hasMoreElements()) {
			if (first)
			   first = false;
			else
			   url += "&";

			key = (String)keys.nextElement();
			url += key + "=" + UrlEncoder.encode((String)request.params.get(key));
		}
		return url;
	}

	/**
	 * Writes the disposition header, a blank line, the value and then the next boundary line.
	 * Write errors are swallowed.
	 */
	private static void writeFormPart(String key, String value, OutputStream out, String delimiter) {
		try {
			String header = "content-disposition: form-data; name=\"" + key + "\"\r\n\r\n";
			out.write(header.getBytes());
			out.write(value.getBytes());
			header = "\r\n--" + delimiter + "\r\n";
			out.write(header.getBytes());
		} catch (Exception e) {}
	}

	/**
	 * Unless a server response is being awaited, drops all queued requests and
	 * hands the open connection and stream over to be closed by the worker.
	 *
	 */
	private synchronized void abort() throws Exception {
		activeSections++;
		synchronized(lock) {
			activeSections--;
			// While a response is awaited nothing is aborted, because restart replaces the loader
			// in that case.
			if (busy) {
				return;
			}
		}

		int b = 0;

		if (connection != null) {
			// Setting aborting makes the in-flight processRequest suppress its error and
			// callbacks. The moved objects are closed in its finally block.
			aborting = true;
			staleConnection = connection;
			connection = null;
		}

		if (input != null) {
			aborting = true;
			staleInput = input;
			input = null;
		}

		pending.removeAllElements();
        lastRequestTime = 0;

		activeSections++;
		synchronized(lock) {
			activeSections--;
			busy = false;
		}
	}
}
