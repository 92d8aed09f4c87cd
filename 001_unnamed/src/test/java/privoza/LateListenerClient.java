package privoza;

import java.io.IOException;

import unnamed.AppMidlet;
import unnamed.BaseScreen;
import unnamed.ClientConfig;
import unnamed.ClientFactory;
import unnamed.HttpHeaderSetup;
import unnamed.McdFetchTask;
import unnamed.PersistentConfig;

/**
 * The TV client started in the slow order: as PrivoZaClient, but its root screen, which the start
 * hands to the controller to set the session listener, comes only once the worker has taken the
 * MCD prefetch. A test names it as the JAD's MIDlet.
 */
public class LateListenerClient extends AppMidlet {

    public final PersistentConfig loadModel() throws IOException {
        return PersistentConfig.load(this, new String[] { "/layout.properties", "/mso.properties", "/device.properties", null, null },
                new ClientConfig(), ClientConfig.extraFiles);
    }

    public final BaseScreen createController(PersistentConfig model) {
        return new ClientFactory.SessionFactory(model);
    }

    public final HttpHeaderSetup createRootScreen() {
        HttpHeaderSetup root = new HttpHeaderSetup();
        root.init();
        root.sendRequest();
        for (int i = 0; i < 1500 && ((McdFetchTask) root.transport).lastError == null; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return root;
    }
}
