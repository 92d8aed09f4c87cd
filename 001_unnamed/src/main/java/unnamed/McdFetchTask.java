/*
 * Runs network requests on a worker thread and hands the results back to the UI thread. dispatch,
 * canHandle and isHandled pack their arguments and a kind code (0, 1 or 2) into an Object array
 * and enqueue it. process later fetches either an XML document that it parses and validates (kind
 * 0) or a plain text body (kinds 1 and 2), then posts an McdDeliveryRunnable that calls the
 * matching callback. Kind 3 sends an SMS instead. A kind 0 result fetched without a callback is
 * kept as a one-entry cache that a later kind 0 request may reuse.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.InputConnection;

import unnamed.ClientFactory.SessionFactory;

public final class McdFetchTask extends WorkerThread implements ScreenListener {
	/**
	 * Runs on the UI thread and routes one finished request to its callback by kind. Kind 0 calls
	 * onResult or onError and logs the outcome. Kinds 1 and 2 parse the text body as a status line
	 * and report the subscribe or unsubscribe outcome.
	 */
	private static final class McdDeliveryRunnable implements Runnable {
		private final int kind;
		private final Object[] args;
		private final ScreenBundle bundle;
		private final String url;
		private final String body;
		private final int elapsed;
		private final Object callback;
		private Exception error;
		private int flag;
		private int attempt;
		private final int contentLength;
		private final McdFetchTask owner;

		private McdDeliveryRunnable(final McdFetchTask owner, final int kind, final Object[] args, final ScreenBundle bundle, final String url, final String body, final Exception error, final int elapsed, final Object callback, final int flag, final int attempt) {
			this.owner = owner;
			this.kind = kind;
			this.args = args;
			this.bundle = bundle;
			this.url = url;
			this.body = body;
			this.error = error;
			this.elapsed = elapsed;
			this.callback = callback;
			this.flag = flag;
			this.attempt = attempt;
			// Read when the object is built on the worker thread, so it reflects the fetcher's
			// latest connection. It is -1 for other kinds or when there was an error.
			this.contentLength = (kind == 0 && error == null) ? owner.fetcher.getContentLength() : -1;
		}
		
		public final void run() {
			switch (this.kind) {
			case 0:
				final ScreenCallback screenCallback = (ScreenCallback)this.callback;
				// args[3] is the data object given to dispatch, passed back unchanged.
				final Object data = this.args[3];
				if (this.error == null) {
					screenCallback.onResult(this.bundle, this.url, data);
					AppLogger.logMcdSuccess(this.url, this.elapsed, this.contentLength, this.flag, this.attempt);
					break;
				}
				screenCallback.onError(this.error);
				AppLogger.logMcdException(this.url, this.elapsed, this.body, this.attempt, this.error, false);
				break;
			case 1:
				final SessionFactory session = (SessionFactory)this.callback;
				if (this.error != null) {
					session.onError(this.error);
					return;
				}
				if (this.body != null) {
					// The body is read as a code, a space, a text up to the first line break, then
					// the rest. For example, "700 OK" followed by a line feed and "welcome" gives
					// 700, "OK" and "welcome".
					final int statusCode = McdFetchTask.parseStatusCode(this.owner, this.body);
					final String statusText = McdFetchTask.parseStatusText(this.owner, this.body);
					final String statusBody = McdFetchTask.parseStatusBody(this.owner, this.body);
					// 700 means the subscribe succeeded. Any other parsed code becomes a
					// VendingException, and an unparsable code (-1) becomes an IOException that
					// quotes the body.
					if (statusCode == 700) {
						session.onSubscribed();
						AppLogger.logSubscribeSuccess(this.url, this.elapsed, this.body);
						return;
					}
					if (statusCode != -1) {
						this.error = new VendingException(statusCode, statusText, statusBody);
						session.onError(this.error);
					} else {
						this.error = new IOException("Unexpected Sprint VM response '" + this.body + "'");
						session.onError(this.error);
					}
					AppLogger.logSubscribeException(this.url, this.elapsed, this.body, this.error);
					break;
				}
				// A null body with no error reports nothing to the session.
				break;
			case 2:
				final SessionFactory sessionFactory = (SessionFactory)this.callback;
				if (this.error != null) {
					sessionFactory.onUnsubscribeError(this.error);
					return;
				}
				if (this.body != null) {
					final int statusCode2 = McdFetchTask.parseStatusCode(this.owner, this.body);
					final String statusText2 = McdFetchTask.parseStatusText(this.owner, this.body);
					final String statusBody2 = McdFetchTask.parseStatusBody(this.owner, this.body);
					// 800 means the unsubscribe succeeded. Failures are built as in kind 1 but go
					// to onUnsubscribeError.
					if (statusCode2 == 800) {
						sessionFactory.onUnsubscribed();
						AppLogger.logUnsubscribeSuccess(this.url, this.elapsed, this.body);
						return;
					}
					if (statusCode2 != -1) {
						this.error = new VendingException(statusCode2, statusText2, statusBody2);
						sessionFactory.onUnsubscribeError(this.error);
					} else {
						this.error = new IOException("Unexpected Sprint VM response '" + this.body + "'");
						sessionFactory.onUnsubscribeError(this.error);
					}
					AppLogger.logUnsubscribeException(this.url, this.elapsed, this.body, this.error);
					break;
				}
				break;
			}
		}
	}

	/**
	 * Opens kind 0 connections; McdDeliveryRunnable reads its content length back.
	 */
	private HttpRequest fetcher;
	/**
	 * Opens connections for kinds 1 and 2, which are read as plain text.
	 */
	private HttpRequest streamFetcher;
	private SessionFactory listener;
	/**
	 * One-entry cache of the last document parsed without a callback. lastContent, lastError and
	 * lastDuration are kept alongside it, and reuseCachedMcd clears all four when it declines the
	 * cache.
	 */
	private ScreenBundle cachedMcd;
	public String lastContent;
	public Exception lastError;
	public int lastDuration;

	public McdFetchTask(final HttpRequest fetcher, final HttpRequest streamFetcher) {
		this.cachedMcd = null;
		this.lastContent = null;
		this.lastError = null;
		this.lastDuration = -1;
		this.fetcher = fetcher;
		this.streamFetcher = streamFetcher;
	}

	public final void setListener(final SessionFactory listener) {
		this.listener = listener;
	}

	@Override
	public final boolean dispatch(final String url, final ScreenCallback callback, final Object data, final Object allowCache) {
		// Kind 0 array layout: url, callback, kind, data, allowCache. Returns true because the
		// work is only queued.
		this.enqueue(new Object[] { url, callback, new Integer(0), data, allowCache });
		return true;
	}

	@Override
	public final boolean canHandle(final String data, final SessionFactory callback) {
		this.enqueue(data, callback, 1);
		return true;
	}

	@Override
	public final boolean isHandled(final String data, final SessionFactory callback) {
		this.enqueue(data, callback, 2);
		return true;
	}

	private void enqueue(final String data, final Object callback, final int event) {
		// Kinds 1 and 2 use a three-slot array, so readers of index 4 must check the length first.
		this.enqueue(new Object[] { data, callback, new Integer(event) });
	}

	@Override
	public final void process(final Object o) {
		final Object[] array = (Object[])o;
		final int kind = (int)array[2];
		// Kind 3 carries two strings for the device SMS sender and opens no connection. If there
		// is no sender, the request is dropped.
		if (kind == 3) {
			if (DeviceFeatures.getSmsSender() != null) {
				DeviceFeatures.getSmsSender().send((String)array[0], (String)array[1]);
			}
			return;
		}
		final String url = (String)array[0];
		final Object callback = array[1];
		InputStream inputStream = null;
		InputConnection conn = null;
		ScreenBundle mcd = null;
		String content = null;
		Exception error = null;
		final long currentTimeMillis = System.currentTimeMillis();
		// Stays -1 for kinds other than 0. For kind 0 it counts connection attempts from 0.
		int attempt = -1;
		try {
			// On a cache hit the cached result is posted and no connection is opened.
			if (kind == 0 && this.reuseCachedMcd(array)) {
				return;
			}
			try {
				if (kind == 0) {
					// IS2000 is the network type used when the device exposes no network feature.
					String networkState = "IS2000";
					if (DeviceFeatures.getNetwork() != null) {
						networkState = DeviceFeatures.getNetwork().getNetworkState();
					}
					this.fetcher.setNetworkType(networkState);
				}
				try {
					switch (kind) {
					case 0: {
						// at most two attempts to open the connection
						attempt = 0;
						// Two attempts at most. A null connection or stream moves on to the next
						// attempt. An IOException is rethrown on the second attempt or when there
						// is no callback; otherwise it is logged as a retry.
						while (attempt < 2) {
							try {
								conn = this.fetcher.openInputConnection(url);
								inputStream = conn != null ? conn.openInputStream() : null;
								if (conn == null || inputStream == null) {
									if (conn != null) {
										// Whatever was opened is closed before the next attempt,
										// so each attempt starts with nothing open.
										conn.close();
									}
									if (inputStream != null) {
										inputStream.close();
									}
									++attempt;
									continue;
								}
								break;
							}
							catch (IOException ioException) {
								if (conn != null) {
									conn.close();
								}
								if (inputStream != null) {
									inputStream.close();
								}
								if (attempt == 1 || callback == null) {
									throw ioException;
								}
								AppLogger.logMcdException(url, (int)(System.currentTimeMillis() - currentTimeMillis), null, attempt, ioException, true);
								++attempt;
							}
						}
						// A null stream here means no attempt produced one.
						if (inputStream == null) {
							throw new IOException("unable to open mcd connection");
						}
						final ResponseStream responseStream = new ResponseStream(inputStream);
						final XmlResponseParser xmlResponseParser = new XmlResponseParser(responseStream);
						try {
							// A parse failure becomes code M02 and skips validation, while a
							// validation failure is stored as thrown. mcd keeps the parsed object
							// either way, so the no-callback branch below can cache a document
							// that failed validation.
							mcd = xmlResponseParser.readResponse();
						}
						catch (Exception parseError) {
							error = new CodedException("M02", "unparsable mcd :" + parseError.getMessage());
						}
						if (error == null) {
							try {
								this.validateMcd(mcd);
							}
							catch (Exception validationError) {
								error = validationError;
							}
							break;
						}
						break;
					}
					default: {
						// Reads the whole body as text in the platform default charset, 256 chars
						// at a time.
						conn = this.streamFetcher.openInputConnection(url);
						inputStream = conn.openInputStream();
						final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
						final StringBuffer sb = new StringBuffer();
						final char[] cbuf = new char[256];
						int read;
						while ((read = inputStreamReader.read(cbuf)) > 0) {
							sb.append(cbuf, 0, read);
						}
						content = sb.toString();
						break;
					}
					}
				}
				finally {
					// The stream is closed before the connection, whatever the kind.
					if (inputStream != null) {
						inputStream.close();
					}
				}
			}
			finally {
				if (conn != null) {
					conn.close();
				}
			}
		}
		catch (BadContentTypeException badType) {
			// Caught before the general Exception, so a bad content type gets code M01 and names
			// the offending type.
			error = new CodedException("M01", "Bad content type: " + badType.contentType + " :" + badType.getMessage());
		}
		catch (Exception exception) {
			error = exception;
		}
		catch (Throwable throwable) {
			// Throwables that are not Exceptions are wrapped, so callbacks always receive an
			// Exception.
			error = new RemoteException(throwable);
		}
		final long endTime = System.currentTimeMillis();
		final int elapsed = (int)(endTime - currentTimeMillis);
		// An AuthFailure bypasses the callback only when a listener is set. Without a listener it
		// is delivered like any other error.
		if (error instanceof AuthFailure) {
			AppLogger.logFatalException(currentTimeMillis, endTime, error);
			if (this.listener != null) {
				this.listener.onAuthFailure((AuthFailure)error);
				return;
			}
		}
		if (callback != null) {
			// The delivery flag is 0 when the request allowed caching and 2 otherwise; a cached
			// replay uses 1.
			final boolean useCache = array.length > 4 && array[4] != null && (boolean)array[4];
			UiDispatcher.post(new McdDeliveryRunnable(this, kind, array, mcd, url, content, error, elapsed, callback, useCache ? 0 : 2, attempt));
			return;
		}
		// Without a callback, a parsed document is remembered for the next kind 0 request. Results
		// of other kinds have no mcd, so they are dropped.
		if (mcd != null) {
			this.cachedMcd = mcd;
			this.lastContent = content;
			this.lastError = error;
			this.lastDuration = elapsed;
		}
	}

	// Delivers the cached result when the request allows it; otherwise clears the cache.
	private boolean reuseCachedMcd(final Object o) {
		final Object[] array = (Object[])o;
		final int kind = (int)array[2];
		final String url = (String)array[0];
		final Object callback = array[1];
		// Reuse needs a cached document, a callback, and both array[3] and allowCache set to true.
		// Any miss clears the cache, so a request that declines it also empties it for later
		// requests.
		final boolean dataFlag = array[3] != null && (boolean)array[3];
		final boolean allowCache = array[4] != null && (boolean)array[4];
		if (this.cachedMcd == null || !allowCache || callback == null || !dataFlag) {
			this.cachedMcd = null;
			this.lastContent = null;
			this.lastError = null;
			this.lastDuration = -1;
			return false;
		}
		// Replays the cached result with flag 1 and attempt 0.
		UiDispatcher.post(new McdDeliveryRunnable(this, kind, array, this.cachedMcd, url, this.lastContent, this.lastError, this.lastDuration, callback, 1, 0));
		return true;
	}

	/**
	 * Exactly one of error and listing must be present, and an error element always fails.
	 */
	private void validateMcd(final ScreenBundle mcd) throws Exception {
		if (mcd == null) {
			throw new CodedException("M03", "no mcd element");
		}
		// A document with both elements fails before the error text is read.
		if (mcd.error != null && mcd.listing != null) {
			throw new CodedException("M03", "non-null error and listing elements in same MCD");
		}
		// Status 751 in the joined error text means an unauthorized user. Any other text becomes
		// an McdException.
		if (mcd.error != null) {
			final String joinLines = joinLines(mcd.error.lines, mcd.error.breaks);
			// The code is the integer before the first space: "751 Unauthorized" gives 751, and
			// text with no leading number gives -1.
			final int statusCode = parseStatusCode(joinLines);
			if (statusCode == 751) {
				throw new UnauthorizedUserError();
			}
			throw new McdException(joinLines);
		}
		else {
			if (mcd.listing == null) {
				throw new CodedException("M03", "no error or listing element in MCD");
			}
			// The alert href must be shorter than 512 characters and its label at most 8.
			if (mcd.alert != null && ((mcd.alert.id != null && mcd.alert.id.length() >= 512) || (mcd.alert.label != null && mcd.alert.label.length() > 8))) {
				throw new CodedException("M03", "invalid alert MCD");
			}
			boolean hasChannels = false;
			final ProgramEntry[] programs = mcd.listing.items;
			if (programs != null) {
				// The scan stops at the first program with active or inactive channels. Only that
				// program's active channels are checked for an href.
				for (int i = 0; i != programs.length; ++i) {
					if (programs[i] != null && !hasChannels) {
						// An empty active array does not count as having channels.
						if (programs[i].active != null && programs[i].active.items != null && programs[i].active.items.length > 0) {
							hasChannels = true;
							for (int j = 0; j != programs[i].active.items.length; ++j) {
								final Channel channel = programs[i].active.items[j];
								if (channel.href == null || channel.href.equals("")) {
									throw new CodedException("M03", "missing href for active channel");
								}
							}
						}
						if (programs[i].inactive != null && programs[i].inactive.channels != null && programs[i].inactive.channels.length > 0) {
							hasChannels = true;
						}
					}
				}
			}
			if (!hasChannels) {
				throw new CodedException("M03", "no channels in MCD");
			}
			return;
		}
	}

	/**
	 * Appends each non-null line, followed by a newline when the break at the same index is
	 * non-null. For example, lines "a","b" with breaks x,null give "a", a newline, then "b". Null
	 * lines give an empty string, and null breaks give only the first line.
	 */
	public static String joinLines(final String[] lines, final LineBreak[] breaks) {
		if (lines == null) {
			return "";
		}
		final StringBuffer sb = new StringBuffer();
		if (lines != null) {
			if (lines != null && breaks != null) {
				for (int length = lines.length, i = 0; i < length; ++i) {
					if (i < lines.length && lines[i] != null) {
						sb.append(lines[i]);
					}
					if (i < breaks.length && breaks[i] != null) {
						sb.append('\n');
					}
				}
			}
			else if (lines != null) {
				sb.append(lines[0]);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns -1 for anything that is not an integer, including null or an empty string, because
	 * every exception is caught.
	 */
	private static int parseStatusCode(final String s) {
		try {
			if (s.indexOf(' ') != -1) {
				return Integer.parseInt(s.substring(0, s.indexOf(' ')));
			}
			return Integer.parseInt(s);
		}
		catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Returns the text between the first space and the first CR, or else the first LF, trimmed. A
	 * line break that comes before the space, or no line break at all, gives null.
	 */
	private static String parseStatusText(final String s) {
		final int spaceIndex = s.indexOf(' ');
		if (spaceIndex != -1) {
			final int crIndex = s.indexOf('\r');
			if (crIndex != -1 && crIndex >= spaceIndex) {
				return s.substring(spaceIndex + 1, crIndex).trim();
			}
			final int lfIndex = s.indexOf('\n');
			if (lfIndex != -1 && lfIndex >= spaceIndex) {
				return s.substring(spaceIndex + 1, lfIndex).trim();
			}
		}
		return null;
	}

	/**
	 * Returns everything after the first LF, trimmed, or null if there is no LF.
	 */
	private static String parseStatusBody(final String s) {
		if (s.indexOf("\n") != -1) {
			return s.substring(s.indexOf("\n") + 1).trim();
		}
		return null;
	}

	/**
	 * Forwards to the one-argument parser of the same name; McdDeliveryRunnable calls these forms.
	 */
	private static int parseStatusCode(final McdFetchTask mcdFetchTask, final String s) {
		return parseStatusCode(s);
	}

	private static String parseStatusText(final McdFetchTask mcdFetchTask, final String s) {
		return parseStatusText(s);
	}

	private static String parseStatusBody(final McdFetchTask mcdFetchTask, final String s) {
		return parseStatusBody(s);
	}
}
