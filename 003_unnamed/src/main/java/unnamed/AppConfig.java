/*
 * applyDefaults overwrites static timing fields and the about and quit texts inherited from
 * Config; they keep their prior values until it runs.
 */
package unnamed;

public final class AppConfig extends Config {
	public static void applyDefaults() {
		heartBeatMs = 80;
		waitTickMs = 300;
		mediaStartTickMs = 300;
		playingTickMs = 1500;
		frameLeadMs = 300;
		ABOUT_TEXT = "Acme Power View\nCopyright 2006\n\nPowered by Example Media Inc.\nVersion ";
		QUIT_PROMPT = "Are you sure you want to quit Acme Power View to buy this product?  Press the *BACK* key to cancel.";
	}

}
