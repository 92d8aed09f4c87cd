package unnamed;

/**
 * Configuration values for the application.
 */
public class Config
{

	/**
	 * These fields are not final and are read at use, except that TimerManager copies heartBeatMs
	 * once when its class is initialized.
	 */
	public static int waitTickMs = 125;

	/** Timer heartbeat interval in milliseconds */
	public static int heartBeatMs = 150;

	// Product codes
	public static String PRODUCT_CODE_PB = "AVPB";
	public static String PRODUCT_CODE_PBFL = "AVPBFL";
	public static String PRODUCT_CODE_BG = "AVBG";
	public static String PRODUCT_CODE_PLD = "AVPLD";
	public static String PRODUCT_CODE_PLU = "AVPLU";
	public static String PRODUCT_CODE_STD = "AVSTD";
	public static String PRODUCT_CODE_STU = "AVSTU";

	public static int frameLeadMs = 300;

	public static int mediaStartTickMs = 400;
	public static int playingTickMs = 250;

	// Text and messages
	public static String ABOUT_TEXT = "Gridiron Pocket\nCopyright 2006\n\nPowered by Acme Media Ltd.\nVersion ";
	public static String QUIT_PROMPT = "Are you sure you want to quit this application to buy this product?  Press back to cancel.";
}
