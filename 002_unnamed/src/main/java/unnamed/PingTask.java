/*
 * Runs a background thread that sleeps Tn.pingInterval milliseconds and then, if NetworkLoader is
 * idle, opens ping.txt on NetworkLoader.serverHost, reading only the response code. Failures are
 * ignored and the loop goes on. As a network listener it fills midlet.channelSlots from
 * tab-separated integers while slot 1 is negative, and shows a message on errors.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import tonemaker.Tn;

public final class PingTask
    implements NetworkListener, Runnable {

  private Tn midlet;
  private int interval = 5000;
  private boolean stopped = false;

  /**
   * Starts its own thread at once. The interval comes from Tn.pingInterval, replacing the 5000
   * default.
   */
  public PingTask(Tn midlet) {
    new Hashtable();
    this.midlet = midlet;
    interval = Tn.pingInterval;
    new Thread(this).start();
  }

  public final void run() {
    // wait one ping-interval before starting to ping

    while (!stopped) {
      try {
        Thread.sleep(interval);
      } catch (InterruptedException ex) {}

      // Exceptions from a ping are swallowed so the loop continues with the next interval.
      try {
        if (NetworkLoader.isIdle()) {
          pingHost();
        }
      } catch (Exception ex) {}
    }
  }

  private static void pingHost() throws Exception {
    String url = new StringBuffer().append("http://").append(NetworkLoader.serverHost).append("/ping.txt").toString();

    HttpConnection connection = null;
    try {
      connection = (HttpConnection) Connector.open(url);

      // only the response code is requested
      connection.getResponseCode();
    } finally {
      if (connection != null) {
        connection.close();
      }
    }
  }

  /**
   * Example: "3\t7\t9" sets slots 0, 1 and 2 to 3, 7 and 9; the response is only read while slot 1
   * is negative.
   */
  public final boolean onResponse(String uri, byte[] response) {
    String strVal = new String(response);
    int pos = 0;
    if (midlet.channelSlots[1] < 0) {
      Tokenizer tokenizer = new Tokenizer(strVal.trim(), "\t");
      String token;
      while (tokenizer.hasMoreTokens()) {
        token = tokenizer.nextToken();
        midlet.channelSlots[pos] = Integer.parseInt(token);
        ++pos;
      }
    }
    return true;
  }

  public final void onNetworkError(String error) {
    midlet.showError("Network not available: " + error + " " + "Press OK to return to ToneMaker.");
  }

  public final void onProgress(int percentComplete) {}

  public final void onComplete() {}

}
