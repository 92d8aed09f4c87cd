/*
 * Defines the base for skins: each subclass supplies the localized strings through the abstract
 * getters, and this class gives default colours, image resource paths and fixed constants. The
 * static field current holds the active skin. changeSkin replaces it from a command argument and
 * stores the chosen name under the SKIN key. The build methods put those strings into text pages
 * that some page renderer reads. Each page opens with a bracketed tag and closes with the matching
 * slash tag. Between them come KEY=\tvalue header lines and tab-separated rows, and each link row
 * puts separator in front of its label.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

/**
 * Abstract base class for skin/theming configuration.
 * Subclasses (DefaultSkin, BlackSkin, WhiteSkin, PinkSkin, RedSkin) provide specific skin implementations.
 */
public abstract class Skin {

    // Current active skin instance
    public static Skin current = new DefaultSkin();

    // Marker put in front of link labels in page rows
    public static final String separator;

    static {
        // The string holds two characters, a backslash and an asterisk. Every link row built below
        // writes it straight before the visible label, so changing it changes how every such row
        // is marked.
        separator = "\\*";
    }

    // ========================================================================
    // Abstract string methods — subclasses provide localized strings
    // ========================================================================

    public abstract String getServerName();
    /**
     * These strings are joined into rows where tabs split fields and newlines split rows. A
     * subclass value that holds a tab or newline would therefore split or break the row it lands
     * in. The build methods call these getters on this instance, not on current. The one exception
     * is getSkinChangeLabel in buildBrowsePlaylistsPage.
     */
    public abstract String getCancelTitle();
    public abstract String getCancelLabel();
    public abstract String getHelpTitle();
    public abstract String getStoreErrorTitle();
    public abstract String getMemoryCardTitle();
    public abstract String getSongErrorTitle();
    public abstract String getLicenseTitle();
    public abstract String getErrorTitle();
    /**
     * buildBrowsePlaylistsPage reads elements 0 and 1 when this is non-null, so a non-null array
     * needs at least two entries. Returning null makes that page show a Home softkey instead of
     * tabs.
     */
    public abstract String[] getPlaylistTabs();
    public abstract String getDownloadDoneLabel();
    public abstract String getHelpLabel();
    public abstract String getPlayLabel();
    public abstract String getHomeLabel();
    public abstract String getMusicLabel();
    public abstract String getNextLabel();
    public abstract String getErrorPageTitle();
    public abstract String getBackTitle();
    public abstract String getUpdateLabel();
    public abstract String getKeepPlaylistLabel();
    public abstract String getBackSoftkeyLabel();
    public abstract String getPreviousLabel();
    public abstract String getCancelDownloadLabel();
    public abstract String getInsufficientSpaceTitle();
    public abstract String getInsufficientSpaceHint();
    public abstract String getClearLabel();
    public abstract String getAddSongsLabel();
    public abstract String getCoverageHint();
    /**
     * Gets the error message passed to buildUnableToPlaySongPage and returns the hint row text for
     * it.
     */
    public abstract String getSongHint(String title);
    /**
     * Gets the error message passed to buildNoLicensePage. The text it returns goes into the page
     * unsanitized.
     */
    public abstract String getLicenseHint(String title);
    public abstract String getFallbackHint(String val);
    public abstract String getConnectHint();
    /**
     * buildVersionPage passes free space first and total space second, each already divided by
     * 1,024,000 with integer division.
     */
    public abstract String formatStorage(long val1, long val2);
    public abstract String getCopyLabel();
    public abstract String getDownloadInfoLabel();
    public abstract String getDownloadLabel();
    public abstract String getDownloadProgressHint();
    public abstract String getDownloadProgressTitle();
    public abstract String getProgressText(int val1, int val2);
    public abstract String getVersionTitle();
    public abstract String getNoNetworkMessage();
    public abstract String getExitLabel();
    public abstract String getNetworkFirstTimeHint();
    public abstract String getApplicationErrorHint();
    public abstract String getMemoryCardHint();
    public abstract String getMemoryCardOkLabel();
    public abstract String getUpdateTitle();
    public abstract String getUpdateMessage();
    public abstract String getUpdateDetail();
    public abstract String getUpdateExitLabel();
    public abstract String getDownloadSpeedLabel();
    public abstract String getEmptyHint();
    public abstract String getEmptyTitle();
    public abstract String getExportLabel();
    public abstract String getFavoritesLabel();
    public abstract String getImportLabel();
    public abstract String getLoadLabel();
    public abstract String[] getAltTabs();
    /**
     * May return null. buildBrowsePlaylistsPage then leaves out the SOFTKEY5 header line.
     */
    public abstract String getUserPackageLabel();
    public abstract String getFaqLabel();
    public abstract String getAboutLabel();
    public abstract String getNoMusicTitle();
    public abstract String getNoSongsInPlaylistTitle();
    public abstract String getAddToPlaylistLabel();
    public abstract String getMoveLabel();
    public abstract String getRenameLabel();
    public abstract String getRetryLabel();
    public abstract String getDeletePlaylistLabel();
    public abstract String getBackLinkLabel();
    public abstract String getResumeLabel();
    public abstract String getReloadLabel();
    public abstract String getNetworkHint();
    public abstract String getPlaylistDeleteTitle();
    public abstract String getPlaylistCreateLabel();
    public abstract String getNowPlayingLabel();
    public abstract String getPauseLabel();
    public abstract String getFormattedName(String val);
    public abstract String formatDetail(String val);
    public abstract String getNoMusicHint();
    public abstract String getNoSongsInPlaylistHint();
    public abstract String getIndexLabel(int val);
    public abstract String getIndexTitle(int val);
    public abstract String getPaymentLabel();
    public abstract String getPlaylistEmptyLabel();
    public abstract String getPlaylistLabel();
    public abstract String getPlaylistRenameTitle();
    public abstract String getRemoveSongLabel();
    public abstract String getRemoveSongTitle();
    public abstract String getRenameTitle();
    public abstract String getSaveHint();
    /**
     * buildPlaylistDeletePage passes in the playlist display name already wrapped in the \B and \b
     * markers.
     */
    public abstract String formatTitle(String val);
    public abstract String getDeleteWhilePlayingHint();
    public abstract String formatPrompt(String val);
    public abstract String formatNotice(String val);
    public abstract String getPlaylistDeleteHint();
    public abstract String getPauseDownloadLabel();
    public abstract String getSearchHint();
    public abstract String getSearchTitle();
    public abstract String getDeleteWhilePlayingTitle();
    public abstract String getShareLabel();
    public abstract String getShuffleLabel();
    public abstract String getSkinBlackLabel();
    public abstract String getSkinDefaultLabel();
    public abstract String getSkinPinkLabel();
    public abstract String getSkinRedLabel();
    public abstract String getSkinSelectHint();
    public abstract String getSkinSelectTitle();
    public abstract String getSkinWhiteLabel();
    public abstract String getSongCountLabel();
    public abstract String getSongDownloadTitle();
    public abstract String getSongsDownloadTitle();
    public abstract String getSongDownloadHint();
    public abstract String getResumeSongLabel();
    public abstract String getResumeSongsLabel();
    public abstract String getSongTitle();
    public abstract String getSongsCountLabel();
    public abstract String formatRange(int val1, int val2);
    public abstract String getSortLabel();
    public abstract String getStartLabel();
    public abstract String getStopAllLabel();
    public abstract String getStopLabel();
    public abstract String getRetryAllLabel();
    public abstract String getPairText(String val1, String val2);
    public abstract String getSubscribeLabel();
    public abstract String getPairAlt(String val1, String val2);
    public abstract String getSaveLabel();
    public abstract String[] getSecondaryTabs();
    public abstract String getRepeatLabel();
    public abstract String getChangeSkinTitle();
    /**
     * buildBrowsePlaylistsPage reads this from current, not from this, and only when
     * Registration.isM620() is true.
     */
    public abstract String getSkinChangeLabel();
    /**
     * Shown bold as the heading row of the skin selection page, above the five options.
     */
    public abstract String getCurrentSkinText();
    public abstract String getMuteLabel();
    public abstract String getUnmuteLabel();
    public abstract String getVersionLabel();
    public abstract String getVolumeLabel();
    public abstract String getReloadDefault();
    public abstract String getDownloadCompleteTitle();
    public abstract String getDownloadCancelTitle();
    public abstract String getDownloadFileHint();
    public abstract String getDownloadSizeHint();
    public abstract String getPlaybackLabel();
    /**
     * Returning null leaves out the last link row of the download complete page.
     */
    public abstract String getPcDownloadLabel();
    public abstract String getDownloadCancelHint();
    public abstract String getDownloadCancelDetail();
    public abstract String getCancelBackLabel();
    public abstract String getResumeDownloadLabel();
    public abstract String getHowToLaterLabel();
    public abstract String getRepeatTitle();
    public abstract String getBackHint();
    public abstract String getOptionsLabel();
    public abstract String getSelectLabel();
    public abstract String getConfirmLabel();
    public abstract String getDoneLabel();
    public abstract String getOkLabel();
    public abstract String getYesLabel();
    public abstract String getNoLabel();
    public abstract String getNowPlayingTitle();
    public abstract String getLoadingText();
    public abstract String getWaitText();
    public abstract String getDetailsLabel();
    public abstract String getInfoTitle();
    public abstract String getMenuLabel();
    public abstract String getStatusText();

    // ========================================================================
    // Image resource paths
    // ========================================================================

    public static String getPlayImage() {
        // The leading slash makes each of these an absolute resource name, read from the top of
        // the application archive. These are static, so a skin subclass cannot swap the images.
        return "/play.PNG";
    }

    public static String getPauseImage() {
        return "/pause.PNG";
    }

    public static String getRepeatImage() {
        return "/repeat.PNG";
    }

    public static String getShuffleImage() {
        return "/shuffle.PNG";
    }

    public static String getVolumeImage() {
        return "/volume.PNG";
    }

    public static String getExternalPlayImage() {
        return "/external_play.PNG";
    }

    public static String getExternalPauseImage() {
        return "/external_pause.PNG";
    }

    // ========================================================================
    // UI configuration methods
    // ========================================================================

    public int getBackgroundColor() {
        // Colours are 0xRRGGBB ints. The base skin has a black background and white text, and
        // subclasses override whichever values differ.
        return 0;
    }

    public int getTextColor() {
        return 0xFFFFFF;
    }

    public int getSelectedBackgroundColor() {
        return 0;
    }

    public int getDisplayColor() {
        // Asks the device for index 2, the highlighted background colour in MIDP 2.0's Display
        // colour specifiers. JukeBox.m_this is passed to Display.getDisplay, so it must already
        // hold the running MIDlet before any call.
        return Display.getDisplay(JukeBox.m_this).getColor(2);
    }

    public int[] getGradientColors() {
        // A new array comes back on every call, so a caller can change it without affecting later
        // calls or other callers.
        return new int[]{0xFFFFFF, 0x00AF33};
    }

    public static int[] getDefaultGradientColors() {
        // Holds the same two values as the base getGradientColors. Being static, it still returns
        // them when the active skin overrides getGradientColors.
        return new int[]{0xFFFFFF, 0x00AF33};
    }

    public int[] getGradientColorsAlt() {
        return new int[]{0xFFFFFF, 0x663399};
    }

    public int[] getScrollColors() {
        // Eighteen grey steps from 0x8E8E8E up to white. getReverseGradientColors holds the same
        // eighteen values in reverse order, so a change here should be mirrored there.
        return new int[]{
            0x8E8E8E, 0x909090, 0x969696, 0x9C9C9C, 0xA2A2A2, 0xA8A8A8, 0xAEAEAE, 0xB4B4B4,
            0xBABABA, 0xC0C0C0, 0xC6C6C6, 0xCCCCCC, 0xD2D2D2, 0xD8D8D8, 0xDEDEDE, 0xE2E2E2,
            0xEFEFEF, 0xFFFFFF
        };
    }

    public int[] getShadowColors() {
        // Nine entries. Unlike the grey ramps, these do not form a steady ramp: entries 1 and 2
        // repeat the same value.
        return new int[]{
            0x322F4F, 0x565768, 0x565768, 0x434561, 0x414263, 0x4E506E, 0x575A71, 0x5A6172,
            0x42434A
        };
    }

    public int[] getHighlightColors() {
        // Eleven entries, ramping from 0xC3C3C3 to white over the first six and staying white for
        // the last five.
        return new int[]{
            0xC3C3C3, 0xCFCFCF, 0xDBDBDB, 0xE7E7E7, 0xF3F3F3, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF,
            0xFFFFFF, 0xFFFFFF, 0xFFFFFF
        };
    }

    public int getAccentColor() {
        return 0x00AF33;
    }

    public int[] getBorderColors() {
        // Three entries, and the first and last are the same purple.
        return new int[]{0x663399, 0xFFFFFF, 0x663399};
    }

    public int getFocusBackgroundColor() {
        return 0;
    }

    public int[] getReverseGradientColors() {
        // The exact reverse of getScrollColors: white first, 0x8E8E8E last.
        return new int[]{
            0xFFFFFF, 0xEFEFEF, 0xE2E2E2, 0xDEDEDE, 0xD8D8D8, 0xD2D2D2, 0xCCCCCC, 0xC6C6C6,
            0xC0C0C0, 0xBABABA, 0xB4B4B4, 0xAEAEAE, 0xA8A8A8, 0xA2A2A2, 0x9C9C9C, 0x969696,
            0x909090, 0x8E8E8E
        };
    }

    public int getSelectionColor() {
        return 0x00AF33;
    }

    public int getLinkColor() {
        return 0x00AF33;
    }

    public int getProgressColor() {
        return 0x777777;
    }

    public int getLightTextColor() {
        return 0xFFFFFF;
    }

    public int getDarkProgressColor() {
        return 0x777777;
    }

    public int getDisabledColor() {
        return 0xC0C0C0;
    }

    public int getWhiteColor() {
        return 0xFFFFFF;
    }

    public int getInactiveColor() {
        return 0xC0C0C0;
    }

    public int getBlackColor() {
        return 0;
    }

    public int getDefaultBackgroundColor() {
        // Goes through getBlackColor rather than a literal, so a subclass that overrides
        // getBlackColor also changes this default.
        return getBlackColor();
    }

    public int getSubtitleColor() {
        return 0x313131;
    }

    public int getHeaderColor() {
        return 0x313131;
    }

    public int getFooterTextColor() {
        return 0xFFFFFF;
    }

    public int getSoftkeyColor() {
        return 0x313131;
    }

    public int[] getPlainColors() {
        // Two equal white entries, for a two-colour gradient with no visible change.
        return new int[]{0xFFFFFF, 0xFFFFFF};
    }

    public int[] getFadeColors() {
        // Fifteen entries that darken step by step from 0xF3F3F3 to 0xD2D2D2.
        return new int[]{
            0xF3F3F3, 0xF1F1F1, 0xEEEEEE, 0xECECEC, 0xEAEAEA, 0xE7E7E7, 0xE5E5E5, 0xE2E2E2,
            0xE0E0E0, 0xDEDEDE, 0xDBDBDB, 0xD9D9D9, 0xD7D7D7, 0xD4D4D4, 0xD2D2D2
        };
    }

    public int getIconColor() {
        return 0x7D7D7D;
    }

    public int getBarColor() {
        return 0x787878;
    }

    public int getShadowTextColor() {
        return 0;
    }

    public int getMutedColor() {
        return 0xCCCCCC;
    }

    public int getDisplayColorAlias() {
        // Both aliases delegate, so they follow any subclass override of getDisplayColor or
        // getBackgroundColor.
        return getDisplayColor();
    }

    public int getBackgroundColorAlias() {
        return getBackgroundColor();
    }

    public String getDemoSplashImage(int index) {
        // The index argument is ignored, and every index gives the same splash resource.
        return "/demo_splashScreen.PNG";
    }

    public String getNullText() {
        // Returns null in the base skin, so callers have to handle a null string.
        return null;
    }

    public static Font getFont() {
        // Static and always null here, so any caller has to fall back to its own font.
        return null;
    }

    public boolean isFlagEnabled() {
        return false;
    }

    // ========================================================================
    // Constant values
    // ========================================================================

    public static int getShortTimeout() {
        // These values are fixed and static, so no skin can override them. Short and default are
        // both 2000, while long, medium and extended are all 3000.
        return 2000;
    }

    public static int getDefaultTimeout() {
        return 2000;
    }

    public static int getLongTimeout() {
        return 3000;
    }

    public static int getMediumTimeout() {
        return 3000;
    }

    public static int getExtendedTimeout() {
        return 3000;
    }

    public static int getNoDelay() {
        return 0;
    }

    public static int getProgressSteps() {
        // The number 10 is fixed here for every skin.
        return 10;
    }

    public static String getSpacerText() {
        return "   ";
    }

    public static String getMarkerText() {
        // The Java literal yields "(*)" followed by a backslash and capital I. The warning marker
        // below has the same shape with "(!) " in front.
        return "(*)\\I";
    }

    public static String getIconPrefix() {
        // Both prefix getters return the same two characters, a backslash and a lowercase i.
        return "\\i";
    }

    public static String getWarningMarker() {
        return "(!) \\I";
    }

    public static String getIconPrefixAlt() {
        return "\\i";
    }

    public static String getAppName() {
        // Reads MIDlet-Name from the application descriptor or manifest. When the property is
        // missing, the literal JukeBox is used instead.
        String name = JukeBox.m_this.getAppProperty("MIDlet-Name");
        return name != null ? name : "JukeBox";
    }

    /**
     * Changes the active skin and persists the choice.
     */
    public static void changeSkin(String cmd) throws IOException {
        // Only element 0 of the parsed arguments is used: the name of the requested skin.
        String[] parts = UrlCodec.parseArgs("ChangeSkin", cmd, 1);
        String skinName2 = parts[0];
        String skinName;
        // Names are matched case-insensitively against the four literals, which are also the
        // arguments that buildChangeSkinPage writes into its rows. A name that matches none of
        // them, "default" included, falls through to DefaultSkin. The name stored is always the
        // literal's own spelling, whatever case came in.
        if ("SprintEnglishBlackSkin".equalsIgnoreCase(skinName2)) {
            current = new BlackSkin();
            skinName = "SprintEnglishBlackSkin";
        } else if ("SprintEnglishWhiteSkin".equalsIgnoreCase(skinName2)) {
            current = new WhiteSkin();
            skinName = "SprintEnglishWhiteSkin";
        } else if ("SprintEnglishPinkSkin".equalsIgnoreCase(skinName2)) {
            current = new PinkSkin();
            skinName = "SprintEnglishPinkSkin";
        } else if ("SprintEnglishRedSkin".equalsIgnoreCase(skinName2)) {
            current = new RedSkin();
            skinName = "SprintEnglishRedSkin";
        } else {
            current = new DefaultSkin();
            skinName = "default";
        }
        // current is replaced before this write. If put throws IOException, the new skin stays
        // active in memory even though its name was not stored.
        RegistrationStore.put("SKIN", skinName);
    }

    /**
     * Builds the skin selection page markup.
     */
    public final String buildChangeSkinPage() {
        // The number 6 covers DefaultSkin and any other skin not tested below. Count the body
        // lines below SELECTEDROW from zero: the bold heading is 0, the lone 10 line is 1, and the
        // options run BLACK 2 to DEFAULT 6. Reordering the options therefore means changing these
        // numbers too.
        int selectedRow = 6;
        // instanceof checks the class of current, not this. If several checks could match one
        // object, the first one wins.
        if (current instanceof BlackSkin) {
            selectedRow = 2;
        } else if (current instanceof WhiteSkin) {
            selectedRow = 3;
        } else if (current instanceof PinkSkin) {
            selectedRow = 4;
        } else if (current instanceof RedSkin) {
            selectedRow = 5;
        }
        return "[CHANGESKIN]\nPAGETITLE=\t" + getChangeSkinTitle() + "\n" +
                "SOFTKEY5=\t" + getBackSoftkeyLabel() + "\t" + "0:back" + "\n" +
                "SELECTEDROW" + "=\t" + selectedRow + "\n" +
                "5" + "\t" + "\\B" + getCurrentSkinText() + "\\b" + "\n" + "10\n" +
                "ChangeSkin" + "\t" + separator + "BLACK" + "\t" + "SprintEnglishBlackSkin" + "\n" +
                "ChangeSkin" + "\t" + separator + "WHITE" + "\t" + "SprintEnglishWhiteSkin" + "\n" +
                "ChangeSkin" + "\t" + separator + "PINK" + "\t" + "SprintEnglishPinkSkin" + "\n" +
                "ChangeSkin" + "\t" + separator + "RED" + "\t" + "SprintEnglishRedSkin" + "\n" +
                "ChangeSkin" + "\t" + separator + "DEFAULT" + "\t" + "default" + "\n" +
                "[/CHANGESKIN]\n";
    }

    /**
     * Builds the insufficient storage page markup.
     */
    public final String buildInsufficientSpacePage(String sizeInfo, String moveDest) {
        // sizeInfo and moveDest go in as given, not through sanitizeText, so neither may contain a
        // tab or newline. moveDest is the label of the row whose target is back.
        return "[INSUFFICIENTSPACEFORRESUME]\nPAGETITLE=\t" + getInsufficientSpaceTitle() + "\n" +
                "0" + "\t" + "\\B" + sizeInfo + "\\b" + "\n" + "10\n" +
                "5" + "\t" + getInsufficientSpaceHint() + "\n" +
                "0" + "\t" + separator + moveDest + "\t" + "back" + "\n" +
                "0" + "\t" + separator + getMusicLabel() + "\t" + "MM" + "\n" +
                "[/INSUFFICIENTSPACEFORRESUME]\n";
    }

    /**
     * Builds the update available page markup.
     */
    public final String buildUpdateAvailablePage(String updateUrl) {
        // The update link row takes updateUrl as its target with no encoding. NOBACK is set to t,
        // and the second row holds empty text as a spacer.
        return "[UPDATEAVAILABLE]\nPAGETITLE=\t" + getUpdateTitle() + "\n" +
                "NOBACK=\tt\n" +
                "5" + "\t" + getUpdateMessage() + "\n" +
                "5" + "\t" + "\n" +
                "5" + "\t" + getUpdateDetail() + "\n" + "10\n" +
                "6" + "\t" + separator + getUpdateLabel() + "\t" + updateUrl + "\n" +
                "0" + "\t" + separator + getUpdateExitLabel() + "\t" + "exit" + "\n" +
                "[/UPDATEAVAILABLE]\n";
    }

    /**
     * Builds the no network coverage page markup.
     */
    public final String buildNoNetworkPage() {
        // This shows the same no-network message as the first-time page. Unlike that page, it
        // offers a music link and an exit link and lists no registration values.
        return "[NONETWORKCOVERAGE]\nPAGETITLE=\t" + getErrorPageTitle() + "\n" +
                "5" + "\t" + getNoNetworkMessage() + "\n" +
                "5" + "\t" + getCoverageHint() + "\n" + "10\n" +
                "0" + "\t" + separator + getMusicLabel() + "\t" + "MM" + "\n" +
                "0" + "\t" + separator + getExitLabel() + "\t" + "exit" + "\n" +
                "[/NONETWORKCOVERAGE]\n";
    }

    /**
     * Builds the no network coverage first-time page markup.
     */
    public final String buildNoNetworkFirstTimePage() {
        // Each value from RegistrationStore.get and System.getProperty is joined as it comes, so a
        // missing one shows up as the text null through string concatenation.
        return "[NONETWORKCOVERAGEFIRSTTIME]\nPAGETITLE=\t" + getErrorPageTitle() + "\n" +
                "5" + "\t" + getNoNetworkMessage() + "\n" +
                "5" + "\t" + getNetworkFirstTimeHint() + "\n" +
                "333" + "\t" + "reg:" + Registration.cacheReason + "\n" +
                "333" + "\t" + "MDN:" + RegistrationStore.get("MDN") + "\n" +
                "333" + "\t" + "NAI:" + RegistrationStore.get("NAI") + "\n" +
                "333" + "\t" + "ESN:" + RegistrationStore.get("ESN") + "\n" +
                "333" + "\t" + "sprint.device.model:" + System.getProperty("sprint.device.model") + "\n" + "10\n" +
                "0" + "\t" + separator + getExitLabel() + "\t" + "exit" + "\n" +
                "[/NONETWORKCOVERAGEFIRSTTIME]\n";
    }

    /**
     * Builds the unable to connect to store page markup.
     */
    public final String buildUnableToConnectPage(String detail) {
        // detail goes through sanitizeText, so an embedded tab or line break turns into a space
        // and the row stays one row. A null detail shows as the word null.
        return "[UNABLETOCONNECTTOSTORE]\nPAGETITLE=\t" + getErrorPageTitle() + "\n" +
                "5" + "\t" + "\\B" + getStoreErrorTitle() + "\\b" + "\n" +
                "333" + "\t" + sanitizeText(detail) + "\n" +
                "5" + "\t" + getCoverageHint() + "\n" + "10\n" +
                "0" + "\t" + separator + getMusicLabel() + "\t" + "MM" + "\n" +
                "0" + "\t" + separator + getExitLabel() + "\t" + "exit" + "\n" +
                "[/UNABLETOCONNECTTOSTORE]\n";
    }

    /**
     * Builds the unable to connect (no back) page markup.
     */
    public final String buildUnableToConnectNoBackPage(String detail) {
        // This matches buildUnableToConnectPage without the coverage hint and the music link.
        // NOBACK is set, and exit is the only link.
        return "[UNABLETOCONNECTTOSTORE]\nPAGETITLE=\t" + getErrorPageTitle() + "\n" +
                "NOBACK=\tt\n" +
                "5" + "\t" + "\\B" + getStoreErrorTitle() + "\\b" + "\n" +
                "333" + "\t" + sanitizeText(detail) + "\n" + "10\n" +
                "0" + "\t" + separator + getExitLabel() + "\t" + "exit" + "\n" +
                "[/UNABLETOCONNECTTOSTORE]\n";
    }

    /**
     * Builds the unable to connect retry page markup.
     */
    public final String buildUnableToConnectRetryPage(String backTarget) {
        // backTarget is both the target of the first link row and where a user goes to try again.
        // It is written as given, without encoding.
        return "[UNABLETOCONNECTTOSTORE]\nPAGETITLE=\t" + getErrorPageTitle() + "\n" +
                "NOBACK=\tt\n" +
                "5" + "\t" + "\\B" + getStoreErrorTitle() + "\\b" + "\n" +
                "5" + "\t" + getConnectHint() + "\n" + "10\n" +
                "6" + "\t" + separator + getBackTitle() + "\t" + backTarget + "\n" +
                "0" + "\t" + separator + getExitLabel() + "\t" + "exit" + "\n" +
                "[/UNABLETOCONNECTTOSTORE]\n";
    }

    /**
     * Builds the unable to read memory card page markup.
     */
    public final String buildUnableToReadMemoryCardPage(String detail) {
        // The only link goes to HOME, labelled with getMemoryCardOkLabel.
        return "[UNABLETOREADMEMORYCARD]\nPAGETITLE=\t" + getErrorPageTitle() + "\n" +
                "5" + "\t" + "\\B" + getMemoryCardTitle() + "\\b" + "\n" +
                "5" + "\t" + getMemoryCardHint() + "\n" +
                "333" + "\t" + sanitizeText(detail) + "\n" + "10\n" +
                "0" + "\t" + separator + getMemoryCardOkLabel() + "\t" + "HOME" + "\n" +
                "[/UNABLETOREADMEMORYCARD]\n";
    }

    /**
     * Builds the unable to play song page markup.
     */
    public final String buildUnableToPlaySongPage(String errorMessage, String songTitle) {
        // The hint comes from getSongHint(errorMessage), and the song title is sanitized on its
        // own detail row. This page has no 10 line and no link rows, so softkey 1 is the only way
        // out.
        return "[UNABLETOPLAYSONG]\nPAGETITLE=\t" + getErrorPageTitle() + "\n" +
                "SOFTKEY1=\t" + getBackTitle() + "\t" + "0:back" + "\n" +
                "5" + "\t" + "\\B" + getSongErrorTitle() + "\\b" + "\n" +
                "5" + "\t" + getSongHint(errorMessage) + "\n" +
                "333" + "\t" + sanitizeText(songTitle) + "\n" +
                "[/UNABLETOPLAYSONG]\n";
    }

    /**
     * Builds the no license page markup.
     */
    public final String buildNoLicensePage(String errorMessage) {
        // errorMessage reaches the page only through getLicenseHint, so the subclass decides how
        // it is shown.
        return "[YOURPHONEDOESNOTHAVETHEPROPERLICENSE]\nPAGETITLE=\t" + getErrorPageTitle() + "\n" +
                "SOFTKEY1=\t" + getBackTitle() + "\t" + "0:back" + "\n" +
                "5" + "\t" + "\\B" + getLicenseTitle() + "\\b" + "\n" +
                "5" + "\t" + getLicenseHint(errorMessage) + "\n" +
                "[/YOURPHONEDOESNOTHAVETHEPROPERLICENSE]\n";
    }

    /**
     * Builds the application error page markup.
     */
    public final String buildApplicationErrorPage(String detail) throws IOException {
        // detail must not be null, because indexOf is called on it at once. A detail with no line
        // feed (char code 10) is used unchanged.
        String processed = detail;
        if (detail.indexOf(10) != -1) {
            // Each line feed turns into a semicolon before UrlCodec.split. The pieces are then
            // joined with the two-character text backslash n, with nothing after the last piece,
            // so a multi-line message stays one row. For example, "a\nb" gives the pieces a and b,
            // which join back to a\nb written with a literal backslash.
            String[] lines = UrlCodec.split(detail.replace('\n', ";".charAt(0)));
            processed = "";
            int i;
            for (i = 0; i < lines.length - 1; i++) {
                processed = processed + lines[i] + "\\n";
            }
            processed = processed + lines[lines.length - 1];
        }
        return "[APPLICATIONERROR]\nPAGETITLE=\t" + getErrorPageTitle() + "\n" +
                "SOFTKEY1=\t" + getBackTitle() + "\t" + "0:back" + "\n" +
                "5" + "\t" + "\\B" + getErrorTitle() + "\\b" + "\n" +
                "5" + "\t" + getApplicationErrorHint() + "\n" +
                "333" + "\t" + "Exception: " + processed + "\n" +
                "[/APPLICATIONERROR]\n";
    }

    /**
     * Builds the version/about page markup.
     */
    public final String buildVersionPage() {
        String spaceSuffix = "";
        try {
            // The raw FileRoots figures are divided by 1,024,000 with truncation. 2,048,000,000
            // becomes 2000, and 1,500,000 becomes 1.
            spaceSuffix = "5" + "\t" + formatStorage(
                    FileRoots.getFreeSpace() / 1024000L,
                    FileRoots.getTotalSpace() / 1024000L) + "\n";
        } catch (Exception ex) {
            // ignore
        }

        // These four device settings are queried only when Registration.isSprintExtended() is
        // true. Otherwise they show as empty strings. The network state row below is queried every
        // time, whatever that check returns.
        String airplaneMode = Registration.isSprintExtended() ?
                com.sprintpcs.util.System.getSystemState("sprint.device.setting.airplanemode") : "";
        String dataService = Registration.isSprintExtended() ?
                com.sprintpcs.util.System.getSystemState("sprint.device.setting.dataservice") : "";
        String dataRoaming = Registration.isSprintExtended() ?
                com.sprintpcs.util.System.getSystemState("sprint.device.setting.dataroamguard") : "";
        String netGuard = Registration.isSprintExtended() ?
                com.sprintpcs.util.System.getSystemState("sprint.device.setting.netguard") : "";

        // RegistrationLog.getStatusLines() is joined straight in front of the next row. If it
        // returns any text, that text has to end with its own newline, or the next row runs on
        // from it.
        return "[VERSION]\nPAGETITLE=\t" + getVersionTitle() + "\n" +
                "SOFTKEY0=\t" + getBackSoftkeyLabel() + "\t" + "0:back" + "\n" +
                "5" + "\t" + "Name: " + JukeBox.m_this.getAppProperty("MIDlet-Name") + "\n" +
                "5" + "\t" + "Version: " + JukeBox.m_this.getAppProperty("MIDlet-Version") + "\n" +
                "5" + "\t" + "Vendor: " + JukeBox.m_this.getAppProperty("MIDlet-Vendor") + "\n" +
                RegistrationLog.getStatusLines() + spaceSuffix +
                "333" + "\t" + "MIDlet-1: " + JukeBox.m_this.getAppProperty("MIDlet-1") + "\n" +
                "333" + "\t" + "Jar-Size: " + JukeBox.m_this.getAppProperty("MIDlet-Jar-Size") + "\n" +
                "333" + "\t" + "Jar-URL: " + JukeBox.m_this.getAppProperty("MIDlet-Jar-URL") + "\n" +
                "333" + "\t" + "Server: " + getServerName() + "\n" +
                "333" + "\t" + "reg:" + Registration.cacheReason + "\n" +
                "333" + "\t" + "MDN:" + com.sprintpcs.util.System.getProtectedProperty("sprint.user.mdn") + "\n" +
                "333" + "\t" + "Cached MDN:" + RegistrationStore.get("MDN") + "\n" +
                "333" + "\t" + "NAI:" + com.sprintpcs.util.System.getProtectedProperty("sprint.user.nai") + "\n" +
                "333" + "\t" + "Cached NAI:" + RegistrationStore.get("NAI") + "\n" +
                "333" + "\t" + "ESN:" + com.sprintpcs.util.System.getProtectedProperty("sprint.device.esn") + "\n" +
                "333" + "\t" + "Cached ESN:" + RegistrationStore.get("ESN") + "\n" +
                "333" + "\t" + "sprint.device.model:" + System.getProperty("sprint.device.model") + "\n" +
                "333" + "\t" + "sprint.extensions.version:" + System.getProperty("sprint.extensions.version") + "\n" +
                "333" + "\t" + "sprint.device.network:" + com.sprintpcs.util.System.getSystemState("sprint.device.network") + "\n" +
                "333" + "\t" + "sprint.device.setting.airplanemode:" + airplaneMode + "\n" +
                "333" + "\t" + "sprint.device.setting.dataservice:" + dataService + "\n" +
                "333" + "\t" + "sprint.device.setting.dataroamguard:" + dataRoaming + "\n" +
                "333" + "\t" + "sprint.device.setting.netguard:" + netGuard + "\n" +
                "[/VERSION]\n";
    }

    private static String sanitizeText(String text) {
        // Replaces each tab, line feed and carriage return with a space, so free text cannot add
        // fields or rows. For example, "a\tb\nc" becomes "a b c". Null gives the four-character
        // string null.
        return text != null ? text.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ') : "null";
    }

    /**
     * Builds the playlist delete confirmation page markup.
     */
    public final String buildPlaylistDeletePage(String playlistName) throws IOException {
        // The title row shows the display name, but the delete command gets the full path run
        // through UrlCodec.encode. The keep row just goes back.
        String name = Playlists.getDisplayName(playlistName);
        return "[PLAYLISTDELETE]\nPAGETITLE=\t" + getPlaylistDeleteTitle() + "\n" +
                "5" + "\t" + formatTitle("\\B" + name + "\\b") + "\n" +
                "5" + "\t" + "\n" +
                "5" + "\t" + getPlaylistDeleteHint() + "\n" + "10\n" +
                "0" + "\t" + separator + getKeepPlaylistLabel() + "\t" + "back" + "\n" +
                "nopush:" + "DeletePlaylist" + "\t" + separator + getUpdateLabel() + "\t" + UrlCodec.encode(playlistName) + "\n" +
                "[/PLAYLISTDELETE]\n";
    }

    /**
     * Builds the song complete download page markup.
     */
    public final String buildSongCompleteDownloadPage(String subtitle, String songTitle,
            String[] downloadUrls, String addToPlaylistTarget) throws IOException {
        // downloadUrls must hold at least one element, since element 0 is always read. With three
        // URLs, for example, the title is plural and the hint row naming addToPlaylistTarget
        // appears. Two resume rows follow: one for downloadUrls[0] alone, and one for all three
        // through UrlCodec.encodeAll.
        return "[SONGCOMPLETEDOWNLOAD]\nPAGETITLE=\t" +
                (downloadUrls.length > 1 ? getSongsDownloadTitle() : getSongDownloadTitle()) + "\n" +
                "5" + "\t" + "\\B" + songTitle + "\\b" + "\n" +
                "5" + "\t" + subtitle + "\n" +
                (downloadUrls.length > 1 ?
                        "5" + "\t" + getSongDownloadHint() + "\\B" + addToPlaylistTarget + "\\b" + "\n" : "") + "10\n" +
                "nopush:" + "ResumeDownload" + "\t" + separator + getResumeSongLabel() + "\t" + UrlCodec.encode(downloadUrls[0]) + "\n" +
                (downloadUrls.length > 1 ?
                        "nopush:ResumeDownload" + "\t" + separator + getResumeSongsLabel() + "\t" + UrlCodec.encodeAll(downloadUrls) + "\n" : "") +
                "0" + "\t" + separator + getDownloadDoneLabel() + "\t" + "back" + "\n" +
                "[/SONGCOMPLETEDOWNLOAD]\n";
    }

    /**
     * Builds the no music found page markup.
     */
    public final String buildNoMusicFoundPage(String backTarget) {
        // backTarget is used as the page title, not as a link target. The back link row always
        // goes to back.
        return "[NOMUSICFOUND]\nPAGETITLE=\t" + backTarget + "\n" +
                "SOFTKEY5=\t" + getHomeLabel() + "\t" + "0:HOME" + "\n" +
                "SOFTKEY6=\t" + getMusicLabel() + "\t" + "0:MM" + "\n" +
                "5" + "\t" + "\\B" + getNoMusicTitle() + "\\b" + "\n" +
                "5" + "\t" + getNoMusicHint() + "\n" + "10\n" +
                "0" + "\t" + separator + getHomeLabel() + "\t" + "HOME" + "\n" +
                "0" + "\t" + separator + getBackLinkLabel() + "\t" + "back" + "\n" +
                "[/NOMUSICFOUND]\n";
    }

    /**
     * Builds the no music in playlist page markup.
     */
    public final String buildNoMusicInPlaylistPage(String playlistName) throws IOException {
        // The Add Songs row opens the all-music playlist for editing. AllMyMusic.m3u is appended
        // to FileRoots.musicFolder with no separator, so the folder string must already end with
        // one.
        return "[NOMUSICINPLAYLIST]\nPAGETITLE=\t" + playlistName + "\n" +
                "SOFTKEY5=\t" + getHomeLabel() + "\t" + "0:HOME" + "\n" +
                "SOFTKEY6=\t" + getMusicLabel() + "\t" + "0:MM" + "\n" +
                "5" + "\t" + "\\B" + getNoSongsInPlaylistTitle() + "\\b" + "\n" +
                "5" + "\t" + getNoSongsInPlaylistHint() + "\n" + "10\n" +
                "nopush:" + "PlaylistEditor" + "\t" + separator + getAddSongsLabel() + "\t" +
                UrlCodec.encode(FileRoots.musicFolder + "AllMyMusic.m3u") + "\n" +
                "0" + "\t" + separator + getBackLinkLabel() + "\t" + "back" + "\n" +
                "[/NOMUSICINPLAYLIST]\n";
    }

    /**
     * Builds the unable to delete while playing page markup.
     */
    public final String buildUnableToDeleteWhilePlayingPage() {
        // A single hint row and a back softkey. There are no link rows.
        return "[UNABLETODELETESONGSWHILEPLAYING]\nPAGETITLE=\t" + getDeleteWhilePlayingTitle() + "\n" +
                "SOFTKEY0=\t" + getBackSoftkeyLabel() + "\t" + "0:back" + "\n" +
                "5" + "\t" + getDeleteWhilePlayingHint() + "\n" +
                "[/UNABLETODELETESONGSWHILEPLAYING]\n";
    }

    /**
     * Builds the browse playlists page markup.
     */
    public final String buildBrowsePlaylistsPage(String[] playlistPaths) throws Exception {
        // Builds the header first: the stored player variables, title, softkeys and tabs. Then
        // come the playlist rows, and the create row closes the page. playlistPaths must not be
        // empty, because element 0 is read with no check.
        String[] tabs = getPlaylistTabs();
        String result = "[BROWSEPLAYLISTS]\n";

        String variables = RegistrationStore.get("PLAYERVARIABLES");
        // Each parsed entry is appended through its string form, with no separator added here, so
        // each one has to supply its own line ending.
        SoftKeyParser[] keys = SoftKeyParser.parse(variables);
        for (int i = 0; i < keys.length; i++) {
            result += keys[i];
        }
        result += "PAGETITLE=\t" + getAppName() + "\n";
        // getUserPackageLabel is called twice: once to test for null and once for the text. A null
        // value leaves out SOFTKEY5.
        result += getUserPackageLabel() != null ?
                "SOFTKEY5=\t" + getUserPackageLabel() + "\t" + "0:request_service.cgi?ACTION=usrpk" + "\n" : "";
        result += "SOFTKEY6=\t" + getAboutLabel() + "\t" + "0:JSABOUT" + "\n";
        if (Registration.isM620()) {
            result += "SOFTKEY7=\t" + current.getSkinChangeLabel() + "\t" + "SkinChange" + "\n";
        }
        result += "SOFTKEY8=\t" + getFaqLabel() + "\t" + "0:JSFAQ" + "\n";
        // When tabs is null, a Home softkey is added and the three tab lines are not. When tabs is
        // set, TABS takes the first two entries, tab 1 is active, and LEFT leads HOME.
        result += tabs == null ? "SOFTKEY9=\t" + getHomeLabel() + "\t" + "0:HOME" + "\n" : "";
        result += tabs != null ? "TABS=\t" + tabs[0] + "\t" + tabs[1] + "\n" : "";
        result += tabs != null ? "ACTIVETAB=\t1\n" : "";
        result += tabs != null ? "LEFT=\t0:HOME\n" : "";
        if (PlaybackManager.nowPlaying != null) {
            result += "NowPlaying\t" + separator + getNowPlayingTitle() + "\tt\n";
        }

        // The first playlist only gets a Play softkey, while every later one also gets Rename and
        // Delete. With paths [A, B], for example, A's row has one softkey and B's row has three.
        // Each row uses the display name as its label and the encoded path as its target.
        String firstName = playlistPaths[0];
        String firstShortName = Playlists.getDisplayName(firstName);
        String firstEncoded = UrlCodec.encode(firstName);
        result += "PlaylistEditor" + "\t" +
                firstShortName + "\t" +
                firstEncoded + "\t" +
                "SOFTKEY1" + "\t" + getPlayLabel() + "\t" +
                "PlayPlaylist" + ":" + firstEncoded + "\n";

        for (int i = 1; i < playlistPaths.length; i++) {
            String name = Playlists.getDisplayName(playlistPaths[i]);
            String encoded = UrlCodec.encode(playlistPaths[i]);
            result += "PlaylistEditor" + "\t" +
                    name + "\t" +
                    encoded + "\t" +
                    "SOFTKEY1" + "\t" + getPlayLabel() + "\t" +
                    "PlayPlaylist" + ":" + encoded + "\t" +
                    "SOFTKEY2" + "\t" + getRenameLabel() + "\t" +
                    "PlaylistRename" + ":" + encoded + "\t" +
                    "SOFTKEY3" + "\t" + getDeletePlaylistLabel() + "\t" +
                    "PlaylistDelete" + ":" + encoded + "\n";
        }

        // The create row has an empty target field, but it still ends with a tab before the
        // newline.
        result += "PlaylistCreate" + "\t" + getPlaylistCreateLabel() + "\t" + "" + "\n";
        result += "[/BROWSEPLAYLISTS]\n";
        return result;
    }

    /**
     * Builds the download complete page markup.
     */
    public final String buildDownloadCompletePage(String message, String playbackTarget,
            String addToPlaylistTarget) throws IOException {
        // message shows bold, and addToPlaylistTarget is the label of the row that goes back. The
        // PlaylistAddSong row encodes the all-music playlist path and playbackTarget separately
        // and joins them with a semicolon.
        return "[DOWNLOADCOMPLETE]\nPAGETITLE=\t" + getDownloadCompleteTitle() + "\n" +
                "SOFTKEY5=\t" + getHomeLabel() + "\t" + "0:HOME" + "\n" +
                "SOFTKEY6=\t" + getMusicLabel() + "\t" + "0:MM" + "\n" +
                "0" + "\t" + "\\B" + message + "\\b" + "\n" + "10\n" +
                "5" + "\t" + getDownloadFileHint() + "\n" +
                "5" + "\t" + getDownloadSizeHint() + "\n" +
                "Playback" + "\t" + separator + getPlaybackLabel() + "\t" + UrlCodec.encode(playbackTarget) + "\n" +
                "PlaylistAddSong" + "\t" + separator + getAddToPlaylistLabel() + "\t" +
                UrlCodec.encode(FileRoots.musicFolder + "AllMyMusic.m3u") + ";" + UrlCodec.encode(playbackTarget) + "\n" +
                "0" + "\t" + separator + addToPlaylistTarget + "\t" + "back" + "\n" +
                (getPcDownloadLabel() != null ?
                        "0" + "\t" + separator + getPcDownloadLabel() + "\t" + "JSPCDownloadInfo" + "\n" : "") +
                "[/DOWNLOADCOMPLETE]\n";
    }

    /**
     * Builds the download cancel page markup.
     */
    public final String buildDownloadCancelPage(String message, String resumeUrl) throws IOException {
        // resumeUrl is written into the ResumeDownload row as given, with no encoding here. The
        // last row points at a fixed help page target.
        return "[DOWNLOADCANCEL]\nPAGETITLE=\t" + getDownloadCancelTitle() + "\n" +
                "0" + "\t" + "\\B" + message + "\\b" + "\n" + "10\n" +
                "5" + "\t" + getDownloadCancelHint() + "\n" +
                "5" + "\t" + getDownloadCancelDetail() + "\n" +
                "5" + "\t" + "\n" +
                "0" + "\t" + separator + getCancelBackLabel() + "\t" + "back" + "\n" +
                "nopush:" + "ResumeDownload" + "\t" + separator + getResumeDownloadLabel() + "\t" + resumeUrl + "\n" +
                "0" + "\t" + separator + getHowToLaterLabel() + "\t" + "JSTellMeHowToDownloadLater" + "\n" +
                "[/DOWNLOADCANCEL]\n";
    }
}
