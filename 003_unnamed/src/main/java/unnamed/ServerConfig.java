/*
 * Holds application-wide settings and runtime state as public static fields, which any class can
 * read or overwrite directly, and converts strings to and from a percent-escaped form.
 * ImageListView, for example, reads coreTag when placing its items. urlEncode escapes only a fixed
 * set of characters, and urlDecode reverses exactly that set, plus treating '+' as a space. Any
 * other escape sequence is left in the decoded text as written.
 */
package unnamed;

public class ServerConfig {


  // Application constants
  public static int bufferBytes = 30000;
  public static int readTimeout = 30000;
  public static int bufferCount = 2;
  public static int maxQueuedFrames = 32;
  public static int maxQueuedChunks = 2;

  public static String primaryHost = "media.example";
  public static String primaryPath = "/ACME4/web";
  public static String secondaryHost = "media.example";
  public static String secondaryPath = "/ACME4/web";
  public static String pagePath = "/page2.php";
  public static String musicCenterPath = "/musicCenter.php";
  /**
   * primaryUrl and secondaryUrl are built once, when the class initializes, from the host and path
   * fields above. Assigning primaryHost or primaryPath later leaves these URLs unchanged.
   */
  public static String primaryUrl = "http://"+primaryHost+primaryPath;
  public static String secondaryUrl = "http://"+secondaryHost+secondaryPath;
  public static String noneTag = "NONE";
  /**
   * ImageListView positions its items at x offset 0 instead of 3 when this tag equals "PV" or
   * "MCA".
   */
  public static String coreTag = "CORE";
  public static String audioMimeType = "audio/vnd.qcelp";

  public static boolean isOffline = false;
  public static boolean isPlaying = false;
  public static boolean isMuted = false;
  public static boolean isPaused = false;

  public static String lastUrl = null;
  public static String homeFileName = "home.txt";
  public static String audioCodec = "QCELP";
  public static boolean isStreaming = false;
  public static int maxCacheBytes = 250000;
  public static String favoriteTeam = "ACME";
  public static String userPhone = "";
  public static int lastErrorCode = 0;
  public static String currentPage;
  public static int phoneNumberStatus = 2;
  public static String locale = "en-US";

  // URL encode
  public static String urlEncode(String url) {
    // A null input is returned as null instead of throwing.
    if (url == null)
      return null;
    // The length is only the starting capacity. Each escaped character adds two extra characters,
    // and the buffer grows as needed.
    StringBuffer sb = new StringBuffer(url.length());
    // Only the characters listed below are escaped; letters, digits, '.' and any other
    // character are copied unchanged, so "a b-c" becomes "a%20b%2Dc".
    for (int i = 0; i < url.length(); i++) {
      switch(url.charAt(i)) {
      case 0x0a: // \n
        sb.append("%0A");
        break;
      case 0x0d: // \r
        sb.append("%0D");
        break;
      case 0x20: // space
        sb.append("%20");
        break;
      case 0x09: // tab
        sb.append("%09");
        break;
      case 0x23: // #
        sb.append("%23");
        break;
      case 0x24: // $
        sb.append("%24");
        break;
      case 0x25: // %
        sb.append("%25");
        break;
      case 0x26: // &
        sb.append("%26");
        break;
      case 0x27: // '
        sb.append("%27");
        break;
      case 0x2b: // +
        sb.append("%2B");
        break;
      case 0x2d: // -
        sb.append("%2D");
        break;
      case 0x2f: // /
        sb.append("%2F");
        break;
      case 0x3a: // :
        sb.append("%3A");
        break;
      case 0x3b: // ;
        sb.append("%3B");
        break;
      case 0x3c: // <
        sb.append("%3C");
        break;
      case 0x3d: // =
        sb.append("%3D");
        break;
      case 0x3e: // >
        sb.append("%3E");
        break;
      case 0x3f: // ?
        sb.append("%3F");
        break;
      case 0x40: // @
        sb.append("%40");
        break;
      case 0x5b: // [
        sb.append("%5B");
        break;
      case 0x5d: // ]
        sb.append("%5D");
        break;
      case 0x5e: // ^
        sb.append("%5E");
        break;
      case 0x60: // `
        sb.append("%60");
        break;
      case 0x7b: // {
        sb.append("%7B");
        break;
      case 0x7c: // |
        sb.append("%7C");
        break;
      case 0x7d: // }
        sb.append("%7D");
        break;
      case 0x7e: // ~
        sb.append("%7E");
        break;
      default:
        sb.append(url.charAt(i));
        break;
      }
    }
    return sb.toString();
  }
  
  // URL decode
  public static String urlDecode(String encodedUrl) {
    // A null input is returned as null, the same as in urlEncode.
    if (encodedUrl == null)
      return null;
    StringBuffer sb = new StringBuffer(encodedUrl.length());
    for (int i = 0; i < encodedUrl.length(); i++) {
      switch(encodedUrl.charAt(i)) {
      // A plus decodes to a space. This pairs with urlEncode writing a literal plus as %2B, so
      // "a+b" encodes to "a%2Bb" and decodes back to "a+b".
      case '+':
        sb.append(' ');
        break;
      case '%':
        // A percent sign needs two more characters after it. For "a%2" at i = 1, the length 3 is
        // below 4, so the percent sign is copied literally by the else branch.
        if (encodedUrl.length() >= (i+3)) {
          String hexCode = encodedUrl.substring(i, i+3);
          // After this step i points at the last of the three characters, and the loop's increment
          // then moves past the whole escape.
          i+=2;
          // Only the uppercase codes in this chain are recognized. A lowercase form such as %2b
          // matches none of them and falls to the final else.
          if (hexCode.equals("%0A"))
            sb.append('\n');
          else if (hexCode.equals("%0D"))
            sb.append('\r');
          else if (hexCode.equals("%09"))
            sb.append('\t');
          else if (hexCode.equals("%2B"))
            sb.append('+');
          else if (hexCode.equals("%2D"))
            sb.append('-');
          else if (hexCode.equals("%2F"))
            sb.append('/');
          else if (hexCode.equals("%20"))
            sb.append(' ');
          else if (hexCode.equals("%23"))
            sb.append('#');
          else if (hexCode.equals("%24"))
            sb.append('$');
          else if (hexCode.equals("%25"))
            sb.append('%');
          else if (hexCode.equals("%26"))
            sb.append('&');
          else if (hexCode.equals("%27"))
            sb.append('\'');
          else if (hexCode.equals("%3A"))
            sb.append(':');
          else if (hexCode.equals("%3B"))
            sb.append(';');
          else if (hexCode.equals("%3C"))
            sb.append('<');
          else if (hexCode.equals("%3D"))
            sb.append('=');
          else if (hexCode.equals("%3E"))
            sb.append('>');
          else if (hexCode.equals("%3F"))
            sb.append('?');
          else if (hexCode.equals("%40"))
            sb.append('@');
          else if (hexCode.equals("%5B"))
            sb.append('[');
          else if (hexCode.equals("%5D"))
            sb.append(']');
          else if (hexCode.equals("%5E"))
            sb.append('^');
          else if (hexCode.equals("%60"))
            sb.append('`');
          else if (hexCode.equals("%7B"))
            sb.append('{');
          else if (hexCode.equals("%7C"))
            sb.append('|');
          else if (hexCode.equals("%7D"))
            sb.append('}');
          else if (hexCode.equals("%7E"))
            sb.append('~');
          else {
            // An unknown code steps back to the percent sign and copies only that sign. The two
            // following characters are then read as ordinary input, so "%41" decodes to "%41".
            i-=2;
            sb.append(encodedUrl.charAt(i));
          }
        }
        else {
            sb.append(encodedUrl.charAt(i));
        }
        break;
      default:
        sb.append(encodedUrl.charAt(i));
        break;
      }
    }
    return sb.toString();
  }
}
