package privoza;

import java.io.IOException;

import unnamed.AppMidlet;
import unnamed.BaseScreen;
import unnamed.ClientConfig;
import unnamed.ClientFactory;
import unnamed.HttpHeaderSetup;
import unnamed.PersistentConfig;

/**
 * Main class of the TV client.
 */
public class PrivoZaClient extends AppMidlet {

  /**
   * The five-slot array lists three property resources in order; the last two slots are left null.
   */
  public final PersistentConfig loadModel() throws IOException {
    // Configuration property resources
    return PersistentConfig.load(this, new String[]{
      "/layout.properties", "/mso.properties", "/device.properties", null, null },
      new ClientConfig(), ClientConfig.extraFiles);
  }

  public final BaseScreen createController(PersistentConfig model) {
    return new ClientFactory.SessionFactory(model);
  }

  /**
   * Returns null when ClientConfig.skipRootScreen is set. Otherwise the request is sent before the
   * screen is returned.
   */
  public final HttpHeaderSetup createRootScreen() {
    if (ClientConfig.skipRootScreen)
      return null;
    HttpHeaderSetup splash = new HttpHeaderSetup();
    splash.init();
    splash.sendRequest();
    return splash;
  }

}
