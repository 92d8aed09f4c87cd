/*
 * Holds every user-facing text of the music player in English as literal strings, plus the server
 * base URL read from the MIDlet's properties. Each getter returns a fixed text, or builds one from
 * its arguments with plain concatenation, so each call returns a new string. Colour skins such as
 * BlackSkin extend this class, override only colour getters and inherit all these texts. A skin
 * for another language or wording overrides single getters; callers reach them through the current
 * Skin.
 */
package unnamed;

/**
 * The plain English skin, in the base colours. The colour skins extend it.
 */
public class DefaultSkin extends Skin {

    /**
     * The server base URL, from the JAD property JukeBox-Server.
     */
    public String getServerName() {
        // The property is looked up on every call, not cached, so each caller sees the value
        // current at that time.
        return JukeBox.m_this.getAppProperty("JukeBox-Server", "");
    }

    /**
     * The cancel dialog uses the same word for its title and its label.
     */
    public String getCancelTitle() { return "Cancel"; }
    public String getCancelLabel() { return "Cancel"; }
    public String getHelpTitle() { return "Help"; }
    public String getStoreErrorTitle() { return "Unable to connect to the store"; }
    public String getMemoryCardTitle() { return "Unable to read the memory card"; }
    public String getSongErrorTitle() { return "Unable to play the song"; }
    public String getLicenseTitle() { return "No license for this song"; }
    public String getErrorTitle() { return "Application error"; }
    /**
     * A new array is built on each call, so a caller may change it without affecting other
     * callers; the tab order is Store, then My Music.
     */
    public String[] getPlaylistTabs() { return new String[] { "Store", "My Music" }; }
    public String getDownloadDoneLabel() { return "Done"; }
    public String getHelpLabel() { return "Help"; }
    public String getPlayLabel() { return "Play"; }
    public String getHomeLabel() { return "Home"; }
    public String getMusicLabel() { return "My Music"; }
    public String getNextLabel() { return "Next"; }
    public String getErrorPageTitle() { return "Music"; }
    public String getBackTitle() { return "Back"; }
    /**
     * The update dialog's confirm label is "Yes", and its other choice is getKeepPlaylistLabel.
     */
    public String getUpdateLabel() { return "Yes"; }
    public String getKeepPlaylistLabel() { return "No, keep it"; }
    public String getBackSoftkeyLabel() { return "Back"; }
    public String getPreviousLabel() { return "Previous"; }
    public String getCancelDownloadLabel() { return "Cancel download"; }
    public String getInsufficientSpaceTitle() { return "Not enough space"; }
    public String getInsufficientSpaceHint() { return "Delete songs from the memory card to make room, then resume."; }
    public String getClearLabel() { return "Delete from card"; }
    public String getAddSongsLabel() { return "Add songs"; }
    public String getCoverageHint() { return "Check your network coverage and try again. Your music on the memory card still plays."; }
    /**
     * The title is appended after the fixed text: "Intro" gives "The song could not be played:
     * Intro".
     */
    public String getSongHint(String title) { return "The song could not be played: " + title; }
    /**
     * The title follows the sentence after a space, so "Intro" gives "This phone has no license to
     * play this song. Intro".
     */
    public String getLicenseHint(String title) { return "This phone has no license to play this song. " + title; }
    /**
     * "Radio" gives "Not available: Radio".
     */
    public String getFallbackHint(String val) { return "Not available: " + val; }
    public String getConnectHint() { return "The store did not answer. Try again later."; }
    /**
     * Both values are taken as whole megabytes: 12 and 64 give "Memory: 12 MB free of 64 MB".
     */
    public String formatStorage(long val1, long val2) { return "Memory: " + val1 + " MB free of " + val2 + " MB"; }
    public String getCopyLabel() { return "Copy"; }
    public String getDownloadInfoLabel() { return "Download info"; }
    public String getDownloadLabel() { return "Download"; }
    public String getDownloadProgressHint() { return "Downloading to the memory card"; }
    public String getDownloadProgressTitle() { return "Downloading"; }
    /**
     * Both values are kilobytes: 300 and 1200 give "300 of 1200 KB".
     */
    public String getProgressText(int val1, int val2) { return val1 + " of " + val2 + " KB"; }
    public String getVersionTitle() { return "About"; }
    public String getNoNetworkMessage() { return "No network coverage."; }
    public String getExitLabel() { return "Exit"; }
    public String getNetworkFirstTimeHint() { return "The first start needs the network to register this phone. Try again when you have coverage."; }
    public String getApplicationErrorHint() { return "Something went wrong. Go back and try again."; }
    public String getMemoryCardHint() { return "Insert a memory card and try again."; }
    public String getMemoryCardOkLabel() { return "OK"; }
    public String getUpdateTitle() { return "Update needed"; }
    public String getUpdateMessage() { return "Your music service needs attention before you can go on."; }
    public String getUpdateDetail() { return "Open the update page now?"; }
    public String getUpdateExitLabel() { return "Exit"; }
    public String getDownloadSpeedLabel() { return "Speed"; }
    public String getEmptyHint() { return "Nothing here yet."; }
    public String getEmptyTitle() { return "Empty"; }
    public String getExportLabel() { return "Export"; }
    public String getFavoritesLabel() { return "Favorites"; }
    public String getImportLabel() { return "Import"; }
    public String getLoadLabel() { return "Load"; }
    /**
     * A new array on each call, as with the other tab getters.
     */
    public String[] getAltTabs() { return new String[] { "Songs", "Albums" }; }
    public String getUserPackageLabel() { return "My Plan"; }
    public String getFaqLabel() { return "FAQ"; }
    public String getAboutLabel() { return "About"; }
    public String getNoMusicTitle() { return "No music found"; }
    public String getNoSongsInPlaylistTitle() { return "No songs in this playlist"; }
    public String getAddToPlaylistLabel() { return "Add to playlist"; }
    public String getMoveLabel() { return "Move"; }
    public String getRenameLabel() { return "Rename"; }
    public String getRetryLabel() { return "Retry"; }
    public String getDeletePlaylistLabel() { return "Delete"; }
    public String getBackLinkLabel() { return "Back"; }
    public String getResumeLabel() { return "Resume"; }
    public String getReloadLabel() { return "Reload"; }
    public String getNetworkHint() { return "Network needed"; }
    public String getPlaylistDeleteTitle() { return "Delete playlist"; }
    public String getPlaylistCreateLabel() { return "Create playlist"; }
    public String getNowPlayingLabel() { return "Now Playing"; }
    public String getPauseLabel() { return "Pause"; }
    /**
     * The default skin returns the name unchanged, so a subclass may reformat names here without
     * changing callers.
     */
    public String getFormattedName(String val) { return val; }
    /**
     * "Rock" gives "(Rock)".
     */
    public String formatDetail(String val) { return "(" + val + ")"; }
    public String getNoMusicHint() { return "Download songs from the store, or copy them to the memory card."; }
    public String getNoSongsInPlaylistHint() { return "Add songs from My Music to this playlist."; }
    /**
     * Indexes are zero-based: 0 gives "1" and 9 gives "10".
     */
    public String getIndexLabel(int val) { return "" + (val + 1); }
    /**
     * 0 gives "Song 1".
     */
    public String getIndexTitle(int val) { return "Song " + (val + 1); }
    public String getPaymentLabel() { return "Payment"; }
    public String getPlaylistEmptyLabel() { return "(empty)"; }
    public String getPlaylistLabel() { return "Playlist"; }
    public String getPlaylistRenameTitle() { return "Rename playlist"; }
    public String getRemoveSongLabel() { return "Remove"; }
    public String getRemoveSongTitle() { return "Remove song"; }
    public String getRenameTitle() { return "New name"; }
    public String getSaveHint() { return "Enter a name"; }
    /**
     * "Party" gives "Delete Party?".
     */
    public String formatTitle(String val) { return "Delete " + val + "?"; }
    public String getDeleteWhilePlayingHint() { return "Stop the music before you delete songs."; }
    /**
     * "Party" gives "Party?".
     */
    public String formatPrompt(String val) { return val + "?"; }
    /**
     * "Done" gives "Done.", with no check for a full stop already there.
     */
    public String formatNotice(String val) { return val + "."; }
    public String getPlaylistDeleteHint() { return "The songs stay on the memory card."; }
    public String getPauseDownloadLabel() { return "Pause"; }
    public String getSearchHint() { return "Artist or song"; }
    public String getSearchTitle() { return "Search"; }
    public String getDeleteWhilePlayingTitle() { return "Music is playing"; }
    public String getShareLabel() { return "Share"; }
    public String getShuffleLabel() { return "Shuffle"; }
    public String getSkinBlackLabel() { return "BLACK"; }
    public String getSkinDefaultLabel() { return "DEFAULT"; }
    public String getSkinPinkLabel() { return "PINK"; }
    public String getSkinRedLabel() { return "RED"; }
    public String getSkinSelectHint() { return "Pick a skin"; }
    public String getSkinSelectTitle() { return "Skins"; }
    public String getSkinWhiteLabel() { return "WHITE"; }
    /**
     * A fixed singular text; counts other than one pair a number with getSongsCountLabel instead.
     */
    public String getSongCountLabel() { return "1 song"; }
    public String getSongDownloadTitle() { return "Song not complete"; }
    public String getSongsDownloadTitle() { return "Songs not complete"; }
    /**
     * Ends with a colon and a space so that a song title can follow directly.
     */
    public String getSongDownloadHint() { return "The other songs are still waiting: "; }
    public String getResumeSongLabel() { return "Resume"; }
    public String getResumeSongsLabel() { return "Resume all"; }
    public String getSongTitle() { return "Song"; }
    public String getSongsCountLabel() { return "songs"; }
    /**
     * 1 and 10 give "1-10", with no spaces.
     */
    public String formatRange(int val1, int val2) { return val1 + "-" + val2; }
    public String getSortLabel() { return "Sort"; }
    public String getStartLabel() { return "Start"; }
    public String getStopAllLabel() { return "Stop all"; }
    public String getStopLabel() { return "Stop"; }
    public String getRetryAllLabel() { return "Retry all"; }
    /**
     * "Artist" and "Song" give "Artist - Song".
     */
    public String getPairText(String val1, String val2) { return val1 + " - " + val2; }
    public String getSubscribeLabel() { return "Subscribe"; }
    /**
     * "Artist" and "Song" give "Artist (Song)".
     */
    public String getPairAlt(String val1, String val2) { return val1 + " (" + val2 + ")"; }
    public String getSaveLabel() { return "Save"; }
    /**
     * Three tabs in a new array on each call: Songs, Artists, Genres.
     */
    public String[] getSecondaryTabs() { return new String[] { "Songs", "Artists", "Genres" }; }
    public String getRepeatLabel() { return "Repeat"; }
    public String getChangeSkinTitle() { return "Skins"; }
    public String getSkinChangeLabel() { return "Skin"; }
    public String getCurrentSkinText() { return "Choose a skin"; }
    public String getMuteLabel() { return "Mute"; }
    public String getUnmuteLabel() { return "Unmute"; }
    public String getVersionLabel() { return "Version"; }
    public String getVolumeLabel() { return "Volume"; }
    public String getReloadDefault() { return "Reload"; }
    public String getDownloadCompleteTitle() { return "Download complete"; }
    public String getDownloadCancelTitle() { return "Download canceled"; }
    public String getDownloadFileHint() { return "The song is saved in My Music."; }
    public String getDownloadSizeHint() { return "It plays from the memory card, no network needed."; }
    public String getPlaybackLabel() { return "Play now"; }
    public String getPcDownloadLabel() { return "Download on your PC"; }
    public String getDownloadCancelHint() { return "The part downloaded so far is kept."; }
    public String getDownloadCancelDetail() { return "Resume now or later from the store."; }
    public String getCancelBackLabel() { return "Back"; }
    public String getResumeDownloadLabel() { return "Resume download"; }
    public String getHowToLaterLabel() { return "How to download later"; }
    public String getRepeatTitle() { return "Repeat"; }
    public String getBackHint() { return "Back"; }
    public String getOptionsLabel() { return "Options"; }
    public String getSelectLabel() { return "Select"; }
    public String getConfirmLabel() { return "Confirm"; }
    public String getDoneLabel() { return "Done"; }
    public String getOkLabel() { return "OK"; }
    public String getYesLabel() { return "Yes"; }
    public String getNoLabel() { return "No"; }
    public String getNowPlayingTitle() { return "Now Playing"; }
    public String getLoadingText() { return "Loading..."; }
    public String getWaitText() { return "Please wait"; }
    public String getDetailsLabel() { return "Details"; }
    public String getInfoTitle() { return "Info"; }
    public String getMenuLabel() { return "Menu"; }
    /**
     * The default status line has no text; a subclass may return its own.
     */
    public String getStatusText() { return ""; }
}
