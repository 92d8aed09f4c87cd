package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A text box with OK and Back: OK goes to the target the entered text gives, Back to the page
 * before. Base of the search box and the playlist name boxes.
 */
public abstract class TextEntryScreen extends TextBox implements CommandListener, PauseApplication {
    private final Command okCommand = new Command(Skin.current.getOkLabel(), Command.OK, 1);
    private final Command backCommand = new Command(Skin.current.getBackSoftkeyLabel(), Command.BACK, 0);
    private final String url;

    protected TextEntryScreen(String url, String title, String text) {
        super(title, text, 64, TextField.ANY);
        this.url = url;
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Shows the box; the subclass's constructor calls it once its fields are set.
     */
    protected final void show() {
        JukeBox.m_this.setCurrentDisplayable(this);
    }

    /**
     * Where OK leads with the entered text.
     */
    protected abstract String target(String text) throws IOException;

    public void commandAction(Command c, Displayable d) {
        JukeBox.flashLights();
        try {
            String text = getString().trim();
            if (c == okCommand && text.length() > 0) {
                JukeBox.m_this.gotoUrl(null, target(text));
            } else if (c == backCommand) {
                JukeBox.m_this.backUrl();
            }
        } catch (IOException ex) {
            JukeBox.m_this.handleException(ex, "TextEntryScreen.commandAction " + url);
        }
    }

    /**
     * Stacks this screen's URL, so that it is shown again when the application resumes.
     */
    public void pauseApplication() {
        JukeBox.m_this.pushUrl(url);
    }
}
