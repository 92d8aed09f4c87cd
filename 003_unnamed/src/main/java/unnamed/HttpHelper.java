/*
 * Opens HTTP connections to the application's server and posts form data over them. openConnection
 * opens the URL and sets request headers taken from shared state in RecordHelper, ServerConfig,
 * AppInfo and Stats, plus the device network reading. postData then sets the method and body
 * headers on that connection and writes a form-encoded body. All headers must be set before
 * postData opens the output stream, because an HttpConnection stops accepting request properties
 * once it leaves its setup state.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Helper class for HTTP connection operations.
 */
public final class HttpHelper
{

	/**
	 * Opens an HTTP connection with standard headers configured.
	 */
	public static HttpConnection openConnection(String url, String accept)
			throws IOException
	{
		HttpConnection connection = null;
		try
		{
			connection = (HttpConnection)Connector.open(url);

			// Standard headers
			connection.setRequestProperty("Accept", accept);
			connection.setRequestProperty("X_MSPOT_ID", RecordHelper.instance.storedValue);
			connection.setRequestProperty("X_MSPOT_CODEC", ServerConfig.audioCodec);

			// Network type
			String networkType = com.sprintpcs.util.System.getSystemState("sprint.device.network");
			// A null network reading throws here, and the catch below turns that into a null
			// return.
			if (networkType.equals("EVDO"))
			{
				connection.setRequestProperty("X_NETWORK_TYPE", "EVDO");
			}

			// Roaming status, only read on newer extension versions
			String midpVersion = System.getProperty("sprint.extensions.version");
			String roamValue = "UNKNOWN";
			if (midpVersion != null && !midpVersion.equals(""))
			{
				// Dots become zeros before parsing, so "2.0" reads as 200 and passes, while "1.5"
				// reads as 105 and leaves X_ROAM as UNKNOWN. A non-numeric version throws and ends
				// in a null return.
				int version = Integer.parseInt(midpVersion.replace('.', '0'));
				if (version >= 200)
				{
					roamValue = com.sprintpcs.util.System.getSystemState("sprint.device.network");
				}
			}
			connection.setRequestProperty("X_ROAM", roamValue);

			// App information
			if (AppInfo.instance.version != null)
			{
				connection.setRequestProperty("X_MSPOT_VER", AppInfo.instance.version);
			}
			connection.setRequestProperty("X_MSPOT_MODEL", ServerConfig.currentPage);
			connection.setRequestProperty("X_MSPOT_MIDP_VER", "2");
			connection.setRequestProperty("X_MSPOT_LANG", ServerConfig.locale);
			connection.setRequestProperty("X_MSPOT_FAVORITE_TEAM", ServerConfig.favoriteTeam);

			// User phone number
			connection.setRequestProperty("X_MSPOT_USER_PHONE", ServerConfig.userPhone);
			connection.setRequestProperty("X_MSISDN_VALID", String.valueOf(ServerConfig.phoneNumberStatus));

			// Connection header
			connection.setRequestProperty("Connection", "close");

			// Network stats
			String netstats = null;
			// The stats header is left out when serialize returns an empty string.
			if (!(netstats = Stats.serialize()).equals(""))
				connection.setRequestProperty("X_MSPOT_NETSTATS", netstats);

			return connection;
		}
		catch (Exception e)
		{
			System.out.println(new StringBuffer().append("MSConnector open(): ").append(e.toString()).toString());
			// Any failure is logged, the partly set up connection is closed, and null is returned
			// instead of an exception, so callers must test the result for null.
			if (connection != null)
			{
				try
				{
					connection.close();
				}
				catch (IOException ignored)
				{
				}
			}
			return null;
		}
	}

	/**
	 * Posts data to an HTTP connection using URL-encoded form submission.
	 */
	public static void postData(HttpConnection connection, String data)
			throws IOException
	{
		OutputStream out = null;
		try
		{
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			String body = new StringBuffer().append("data=")
					.append(ServerConfig.urlEncode(data)).toString();

			connection.setRequestProperty("Content-Length", new StringBuffer().append("").append(body.length()).toString());

			out = connection.openOutputStream();
			out.write(body.getBytes());
			out.flush();
		}
		finally
		{
			// The stream is closed even when writing fails; the connection itself stays open for
			// the caller.
			if (out != null)
				out.close();
		}
	}
}
