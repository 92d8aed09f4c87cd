/*
 * Turns short attribute commands into an action widget's settings and, on a soft-key press,
 * performs one action. handleCommand stores target and exit URLs, soft commands, SMS and
 * phone-widget names, buy-confirmation and popup texts, and query parameters; unknown names go on
 * to FocusGrid. onSoftKey reads those fields in a fixed order: offline block, exit URL,
 * phone-widget URL building, icon navigation, post URL, soft command, then parameter appending
 * with a buy prompt, a popup or a plain page switch. Because url is rewritten while it acts, it is
 * saved first and restored at the end.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

public abstract class ActionItem extends FocusGrid {

    public String url;
    public String iconUrl;
    public String pocState;
    public Command command;
    public String defaultTitle; // title used when the widget has no name
    private boolean buyMode = false; // If the item is a buy button, enforce a confirmation prompt before firing
    private String buyText = "";
    private String smsText = "";
    private String pingUrl = "";
    private String popMessage = "";
    private String popTitle = "";
    private boolean popupPending = false; // set by POPMSG; a popup is shown before the page switch

    private String postUrl;
    private String timeoutValue = "";

    public String phoneNumber = null;
    public String recipientName = null;
    public String urlSuffix = "";

    public String exitUrl = null; // If EXURL is set, open this URL and quit instead of switching to a page

    public boolean offlineAllowed = true;

    /**
     * Names of widgets whose text is appended to url as query parameters, in insertion order and
     * without duplicates.
     */
    private Vector paramNames = new Vector();
    /**
     * Extra name/value pairs appended URL-encoded after the widget parameters; cleared together
     * with paramNames whenever UR changes.
     */
    public Hashtable paramValues = new Hashtable();


    public void handleCommand(String aName, String aValue) {
        if (aName.equals("UR")) {
            // Parameters are dropped only when an existing url is replaced by a different one; the
            // first UR, or a repeat of the same value, keeps them.
            if (url != null) {
                if (!url.equals(aValue)) {
                    paramNames.removeAllElements();
                    paramValues.clear();
                }
            }
            url = aValue;
        } else if (aName.equals("EXURL")) {
            if (aValue == null || aValue.trim().equals("")) {
                exitUrl = null;
            } else {
                exitUrl = aValue;
            }
        } else if (aName.equals("URLA")) {
            if (!paramNames.contains(aValue)) {
                paramNames.addElement(aValue);
            }
        } else if (aName.equals("CMD")) { // Commands
            // A single space removes the soft command, so onSoftKey falls through to the url
            // branch.
            if (aValue.equals(" ")) {
                command = null; // no soft command
            } else if (aValue.equals("Exit")) {
                command = new Command(aValue, Command.EXIT, 1);
            } else if (aValue.equals("Help")) {
                command = new Command(aValue, Command.HELP, 1);
            } else if (aValue.equals("Back")) {
                // Back gets SCREEN type like any custom label, so onSoftKey sends it to the
                // canvas's commandAction rather than the HELP path.
                command = new Command(aValue, Command.SCREEN, 1);
            } else {
                command = new Command(aValue, Command.SCREEN, 1);
                if (aValue.equals("Upgrade")) {
                    BaseCanvas.forceRedraw();
                }
            }
        } else if (aName.equals("SMS")) {
            // The value is "name|number", and both parts are widget names that onSoftKey later
            // resolves with findWidget.
            Tokenizer tok = new Tokenizer(aValue, "|");
            recipientName = tok.nextToken();
            phoneNumber = tok.nextToken();
        } else if (aName.equals("SMSMSG")) {
            smsText = aValue; 
        } else if (aName.equals("PINGURL")) {
            pingUrl = aValue;
        } else if (aName.equals("POPMSG")) {
            popMessage = aValue;
            popupPending = true;
        } else if (aName.equals("POPTTL")) {
            popTitle = aValue;
        } else if (aName.equals("CFT")) {
            // Any value other than "F" turns buy mode on and makes the value the confirmation
            // text; "F" leaves an earlier setting unchanged.
            if (!aValue.equals("F")) {
                buyMode = true;
                buyText = aValue;
            }
        } else if (aName.equals("TX")) {
            // Do nothing for now
        } else if (aName.equals("PURL")) {
            postUrl = aValue;
        } else if (aName.equals("TMT")) {
            timeoutValue = aValue;
        } else if (aName.equals("SURL")) {
            // The value is "phoneWidget|urlPrefix|recipientWidget". Example "ph|send?n=|nm": the
            // first separator at 2 gives phoneNumber "ph", the next at 10 gives urlSuffix
            // "send?n=", and the rest gives recipientName "nm". With only one separator the rest
            // becomes urlSuffix untrimmed and recipientName keeps its old value.
            int nameStart = 0;
            int nameEnd = 0;
            int numberStart = 0;
            int numberEnd = 0;
            numberStart = nameStart;
            if ((numberEnd = aValue.indexOf("|")) == -1) { // no separator: the whole value is the phone widget name
                numberEnd = aValue.length();
            }
            phoneNumber = aValue.substring(numberStart, numberEnd).trim();
            try {
                findWidget(phoneNumber);
            } catch (Exception e) {
                // lookup failures are ignored here
            }
            nameStart = numberEnd + 1;
            if ((nameEnd = aValue.indexOf("|", nameStart)) == -1) {
                urlSuffix = aValue.substring(nameStart, aValue.length());
            } else {
                urlSuffix = aValue.substring(nameStart, nameEnd).trim();
                recipientName = aValue.substring(nameEnd + 1, aValue.length()).trim();
            }
        } else if (aName.equals("URLDU")) {
            iconUrl = aValue;
        } else if (aName.equals("POC")) {

            // Only the value "MCD" is kept; anything else clears the state passed to navigateTo.
            if (aValue.equals("MCD")) {
                pocState = aValue;
            } else {
                pocState = null;
            }
        } else if (aName.equals("AIR")) {
            // Only "T" permits use while BaseCanvas.forceReload is set; any other value blocks
            // onSoftKey with an alert.
            offlineAllowed = aValue.equals("T");
        } else {
            super.handleCommand(aName, aValue);
        }
    }

    /**
     * Sends an SMS and shows an alert telling whether it was sent.
     */
    public static void sendSms(String phoneNumber, String textMessage) {
        // While ServerConfig.lastErrorCode is 137, nothing is sent and no alert is shown.
        if (ServerConfig.lastErrorCode == 137) {
            return;
        }
        try {
            SmsSender obj = new SmsSender(phoneNumber, textMessage);
            obj.send();
            BaseCanvas.showInfoAlert("Success", "Message sent successfully", 0);
        } catch (Exception e) {
            // The failure alert reports the number, the text length and the exception.
            BaseCanvas.showInfoAlert("Error", "Message NOT sent successfully! Phone Number = " + phoneNumber + ", TextMessage Length = " + textMessage.length() + ".    "+e.toString(), 0);
            return;
        }
    }
    
    /**
     * Fire does nothing and reports the key as handled.
     */
    public boolean onFire(int gameAction) {
        return true;
    }

    public boolean onSoftKey(int gameAction) {
        boolean result = true;
        // Blocked items show the alert and stop here, before any URL or command is used.
        if (BaseCanvas.forceReload && !offlineAllowed) {
            BaseCanvas.showInfoAlert("No Network", "Offline mode enabled. Exit and restart to retry.", 0);
            return true;
        }

        // if an exit url is defined in EXURL, try to launch this URL instead of changing pages
        if (exitUrl != null) {
            int data = 0;
            boolean succeed = false;
            try {
                // The application quits only when the platform accepts the URL; either way the
                // press ends with no page switch.
                succeed = BaseCanvas.openPlatformUrl(exitUrl);
            } catch (ConnectionNotFoundException ex) {
                succeed = false;
            }
            if (succeed) {
                BaseCanvas.quitGame();
            }
            return true;
        }

        if (BaseCanvas.inGame && (VideoPlayer.instance != null) && !VideoPlayer.instance.ended) {
            BaseCanvas.instance.hideMenu();
        }
        // Saved because the phone, HELP and parameter steps rewrite url; it is restored on every
        // path that reaches the end so repeated presses don't add to it.
        String originalURL = url;
        // with a phone number widget the url is built from the widget contents
        if (phoneNumber != null) {
            Widget phoneWid = findWidget(phoneNumber);
            if (recipientName != null) {
                Widget recipientWid = findWidget(recipientName);
                // Example: suffix "send?n=", phone text "0123456789" and recipient text "Ann" give
                // "send?n=0123456789&name=Ann"; the SMS body is the recipient text, a space, and
                // smsText.
                url = urlSuffix + phoneWid.getText() + "&name=" + recipientWid.getText();
                if (phoneWid.getText().length() == 10) { // if is a valid 10 char phone number
                    sendSms(phoneWid.getText(), recipientWid.getText() + " " + smsText);
                } else {
                    BaseCanvas.showInfoAlert("Bad Phone Number", "Phone Number should be a 10 digit number.", 0);
                    // Restored here because this early return skips the restore at the end.
                    url = originalURL;
                    return true;
                }
            } else {
                url = urlSuffix + phoneWid.getText();
            }
        }
        // Icon navigation does not return, so the later post-URL, command or page steps still run.
        if (iconUrl != null) {
            if (url != null) {
                BaseCanvas.navigateTo(url, iconUrl, pocState);
            }
        }


        // With a post URL the video player is given both values and the page opens at once,
        // without the widget or value parameters.
        if (url != null && postUrl != null) {
            VideoPlayer.setUrl(postUrl);
            if (timeoutValue != null) {
                VideoPlayer.setLiveUrl(timeoutValue);
            }

            BaseCanvas.showPage(url);
        } else if (null != command) {
            // HELP appends the current page name. Example: "help" becomes "help?cURL=home", and
            // "help?a=1" becomes "help?a=1&cURL=home".
            if (command.getCommandType() == Command.HELP) {
                String aPageName = BaseCanvas.getPageName();

                if (url != null) {
                    if (url.indexOf("?") == -1) {
                        url = url + "?cURL=" + aPageName;
                    } else {
                        url = url + "&cURL=" + aPageName;
                    }
                  
                    BaseCanvas.showPage(url);
                }

            } else {
                ((CommandListener) BaseCanvas.instance).commandAction(command, null); // use the current cavas for the action
            }
        } else if (null != url) {
            // Widget text is appended as is, while the paramValues below are URL-encoded; their
            // order follows the Hashtable. Example: url "page" with widget "q" showing "x" becomes
            // "page?q=x".
            if (!paramNames.isEmpty()) {
                Enumeration keyEnum = paramNames.elements();
                while (keyEnum.hasMoreElements()) {
                    String aName = (String) keyEnum.nextElement();
                    Widget wid = findWidget(aName);

                    if (url.indexOf("?") >= 0) {
                        url = url + "&" + aName + "=" + wid.getText();
                    } else {

                        url = url + "?" + aName + "=" + wid.getText();
                    }
                }

            }
            if (!paramValues.isEmpty()) {
                Enumeration keyEnum = paramValues.keys();
                while (keyEnum.hasMoreElements()) {
                    String aName = (String) keyEnum.nextElement();
                    String aValue = (String) paramValues.get(aName);
                    if (url.indexOf("?") >= 0) {
                        url = url + "&" + aName + "=" + ServerConfig.urlEncode(aValue);
                    } else {
                        url = url + "?" + aName + "=" + ServerConfig.urlEncode(aValue);
                    }

                }
            }

            // The URL and ping URL are handed over before the overlay is shown. An empty name is
            // swapped for defaultTitle only while the title is built, then restored. A name
            // starting with "buy" (any case) is used as the title with buyText; otherwise "Gold"
            // gives "Buy Gold?" with Config.QUIT_PROMPT.
            if (buyMode) {
                BaseCanvas.setTitleAndMessage(url, pingUrl);
                String oldName = name;
                String title = "";
                String message = "";
                if (name == null || name.trim().equals("")) {
                    name = defaultTitle;
                }
                if (name.trim().toLowerCase().startsWith("buy")) {
                    title = name;
                    message = buyText;
                } else {
                    title = "Buy " + name + "?";
                    message = Config.QUIT_PROMPT;
                }
                BaseCanvas.showOverlayMessage(title, message);
                name = oldName;
            } else if (popupPending) {
                BaseCanvas.showSoftMessage(popTitle, popMessage);
                BaseCanvas.setMessage(url);
            } else {
                BaseCanvas.showPage(url);
            }
        }
        url = originalURL;
        return result;
    }


    /**
     * Paints each non-null child in order and draws nothing of its own.
     */
    public void paintSelf(Graphics g) {

        int size = children.size();
        Widget wid;
        for (int i = 0; i < size; i++) {
            if ((wid = (Widget) children.elementAt(i)) != null) {
                wid.paintSelf(g);
            }
        }
    }
}
