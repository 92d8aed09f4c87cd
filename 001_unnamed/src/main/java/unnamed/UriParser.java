package unnamed;

public final class UriParser {
    // Parser state machine: per state, the recognised character classes, the next state and the action to run
    private static final String[] stateCharSets = {
        "aA:/?#\u0000", "aA1+-.:?#\u0000", "/\u0000", "/\u0000", "/\u0000", "/?#\u0000", "/?#\u0000", "?#\u0000", "?#\u0000", "#\u0000", "#\u0000", "\u0000", "\u0000"
    };
    private static final int[][] stateTransitions = {
        {8, 1, 1, 2, 3, 9, 11, Integer.MAX_VALUE},
        {8, 1, 1, 1, 1, 1, 1, 2, 9, 11, Integer.MAX_VALUE},
        {7, 4, Integer.MAX_VALUE},
        {8, 5, Integer.MAX_VALUE},
        {8, 5, Integer.MAX_VALUE},
        {6, 7, 9, 11, Integer.MAX_VALUE},
        {6, 7, 9, 11, Integer.MAX_VALUE},
        {8, 9, 11, Integer.MAX_VALUE},
        {8, 9, 11, Integer.MAX_VALUE},
        {10, 11, Integer.MAX_VALUE},
        {10, 11, Integer.MAX_VALUE},
        {12, Integer.MAX_VALUE},
        {12, Integer.MAX_VALUE}
    };
    private static final int[][] stateActions = {
        {0, 1, 1, 0, 0, 0, 0, 0},
        {0, 1, 1, 1, 1, 1, 1, 4, 6, 6, 6},
        {0, 0, 0},
        {0, 0, 0},
        {2, 0, 0},
        {3, 5, 5, 5, 5},
        {1, 5, 5, 5, 5},
        {2, 6, 6, 9},
        {1, 6, 6, 6},
        {3, 10, 10},
        {1, 7, 7},
        {3, 11},
        {1, 8}
    };

    private static char charClass(char c) {
    if (c >= 'a' && c <= 'z') { return 'a'; }
    if (c >= 'A' && c <= 'Z') { return 'A'; }
    if (c < '0' || c > '9') return c;
    return '1';
  }

  public static String[] parseUri(String s) {
    if (s == null) return null;
    String[] result = new String[5];
    int startPos = 0;
    int state = 0;
    int len = s.length();
    int i = 0;

    while (state != Integer.MAX_VALUE) {
      char ptr = (i < len) ? s.charAt(i) : '\u0000';
      char energy = charClass(ptr);
      int stateIndex = stateCharSets[state].indexOf(energy) + 1;
      int nextState = stateTransitions[state][stateIndex];
      int action = stateActions[state][stateIndex];

      switch (action) {
        case 1:
          break;
        case 2:
          startPos = i - 1;
          break;
        case 3:
          startPos = i;
          break;
        case 4:
          result[0] = s.substring(startPos, i);
          break;
        case 5:
          result[1] = s.substring(startPos, i);
          break;
        case 6:
          result[2] = s.substring(startPos, i);
          break;
        case 7:
          result[3] = s.substring(startPos, i);
          break;
        case 8:
          result[4] = s.substring(startPos, i);
          break;
        case 9:
          result[2] = s.substring(len - 1);
          break;
        case 10:
          result[3] = "";
          break;
        case 11:
          result[4] = "";
          break;
      }

      state = nextState;
      i++;
    }

    return result;
  }

  private static String buildUri(String[] uriParts) {
    StringBuffer result = new StringBuffer();

    if (uriParts[0] != null) {
      result.append(uriParts[0]);
      result.append(':');
    }
    if (uriParts[1] != null) {
      result.append("//");
      result.append(uriParts[1]);
    }
    if (uriParts[2] != null) {
      result.append(uriParts[2]);
    }
    if (uriParts[3] != null) {
      result.append('?');
      result.append(uriParts[3]);
    }
    if (uriParts[4] != null) {
      result.append('#');
      result.append(uriParts[4]);
    }

    return result.toString();
  }

  public static String resolveUri(String baseUri, String relUri) {
    if (baseUri == null) {
      return relUri;
    }

    String[] rel = parseUri(relUri);
    if (rel == null) {
      return null;
    }

    String[] result = new String[5];
    if (rel[0] != null) {
      rel[2] = removeDotSegments(rel[2]);
      return buildUri(rel);
    }

    String[] base = parseUri(baseUri);

    if (rel[1] != null) {
      result[1] = rel[1];
      result[2] = removeDotSegments(rel[2]);
      result[3] = rel[3];
    } else {
      if (rel[2] == null || rel[2].equals("")) {
        result[2] = base[2];
        result[3] = (rel[3] == null) ? base[3] : rel[3];
      } else {
        String path = rel[2].startsWith("/") ? rel[2] :
                      (base[1] != null && (base[2] == null || base[2].equals(""))) ?
                      new StringBuffer().append("/").append(rel[2]).toString() :
                      mergePaths(base[2], rel[2]);

        result[2] = removeDotSegments(path);
        result[3] = rel[3];
      }
      result[1] = base[1];
    }

    result[0] = base[0];
    result[4] = rel[4];

    return buildUri(result);
  }

  public static void percentEncode(String s, StringBuffer buffer) {
    if (s == null) return;

    int len = s.length();
    for (int i = 0; i < len; i++) {
      char c = s.charAt(i);

      if (isUnreserved(c)) {
        buffer.append(c);
      } else {
        buffer.append('%');
        buffer.append(valueToHexDigit((c >> 4) & 0xF));
        buffer.append(valueToHexDigit((c >> 0) & 0xF));
      }
    }
  }

  public static void percentDecode(String s, StringBuffer buffer) {
    if (s == null) return;

    int len = s.length();
    for (int i = 0; i < len; i++) {
      char c = s.charAt(i);

      if (c == '%') {
        try {
          char highNibble = s.charAt(i + 1);
          char lowNibble = s.charAt(i + 2);
          buffer.append((char)((hexDigitToValue(highNibble) << 4) |
                               hexDigitToValue(lowNibble)));
          i += 2;
        } catch (Exception e) {
          throw new IllegalArgumentException
            (new StringBuffer().append("Invalid percent-encoding in URI: ").append(e.toString()).toString());
        }
      } else {
        buffer.append(c);
      }
    }
  }

  private static int hexDigitToValue(char c) {
    if (c >= '0' && c <= '9') {
      return (c - '0');
    } else if (c >= 'A' && c <= 'F') {
      return (10 + (c - 'A'));
    } else if (c >= 'a' && c <= 'f') {
      return (10 + (c - 'a'));
    } else {
      throw new IllegalArgumentException("hexDigitToValue: invalid hex digit");
    }
  }

  private static char valueToHexDigit(int value) {
    if (value >= 0 && value < 10) {
      return (char)('0' + value);
    } else if (value >= 10 && value < 16) {
      return (char)('A' + (value - 10));
    } else {
      throw new IllegalArgumentException("valueToHexDigit: value out of range");
    }
  }

  private static boolean isUnreserved(char c) {
    if (c < 128) {
      if (c >= 'a' && c <= 'z') return true;
      if (c >= 'A' && c <= 'Z') return true;
      if (c >= '0' && c <= '9') return true;
      switch (c) {
        case '-':
        case '.':
        case '_':
        case '~':
          return true;
      }
      return false;
    } else {
      return true;
    }
  }

  // Resolves "." and ".." segments in a path; a null path becomes ""
  private static String removeDotSegments(String s) {
    if (s == null) {
      return "";
    }
    if (s.startsWith("./") || s.startsWith("../") ||
        s.endsWith("/.") || s.endsWith("/..") ||
        (s.indexOf("/./") != -1) || (s.indexOf("/../") != -1)) {

      StringBuffer sb = new StringBuffer(s);
      StringBuffer output = new StringBuffer(s.length());
      String segment;

      while (sb.length() > 0) {
        if (bufferStartsWith(sb, "../")) {
          sb.delete(0, 3);
        } else if (bufferStartsWith(sb, "./")) {
          sb.delete(0, 2);
        } else if (bufferStartsWith(sb, "/./")) {
          sb.delete(1, 3);
        } else if (bufferEquals(sb, "/.")) {
          sb.delete(1, 2);
        } else if (bufferStartsWith(sb, "/../")) {
          sb.delete(0, 3);
          removeLastSegment(output);
        } else if (bufferEquals(sb, "/..")) {
          sb.delete(1, 3);
          removeLastSegment(output);
        } else if (bufferEquals(sb, ".") || bufferEquals(sb, "..")) {
          sb.delete(0, sb.length());
        } else {
          output.append(takeSegment(sb));
        }
      }

      return output.toString();
    } else {
      return s;
    }
  }

  private static boolean bufferEquals(StringBuffer sb, String m) {
    int mlen = m.length();
    if (sb.length() == mlen) {
      for (int i = 0; i < mlen; i++) {
        if (sb.charAt(i) != m.charAt(i)) {
          return false;
        }
      }
    } else {
      return false;
    }
    return true;
  }

  private static String takeSegment(StringBuffer sb) {
    int index = -1;

    for (int i = 1, len = sb.length(); i < len; i++) {
      if (sb.charAt(i) == '/') {
        index = i;
        break;
      }
    }

    String result = sb.toString();

    if (index == -1) {
      sb.delete(0, sb.length());
    } else {
      result = result.substring(0, index);
      sb.delete(0, index);
    }

    return result;
  }

  private static void removeLastSegment(StringBuffer sb) {
    // Cuts the path at the last '/' before its final character, or clears it if there is none
    int index = -1;

    for (int i = sb.length() - 2; i >= 0; i--) {
      char ch = sb.charAt(i);
      if (ch == '/') {
        index = i;
        break;
      }
    }

    if (index != -1) {
      sb.delete(index, sb.length());
    } else {
      sb.delete(0, sb.length());
    }
  }

  private static boolean bufferStartsWith(StringBuffer sb, String m) {
    int mlen = m.length();

    if (sb.length() >= mlen) {
      for (int i = 0; i < mlen; i++) {
        if (m.charAt(i) != sb.charAt(i)) {
          return false;
        }
      }
    } else {
      return false;
    }

    return true;
  }

  private static String mergePaths(String basePath, String relPath) {
    StringBuffer result = new StringBuffer();

    if (basePath != null) {
      int index = basePath.lastIndexOf('/');
      if (index != -1) {
        result.append(basePath.substring(0, index + 1));
      }
    }

    if (relPath != null) {
      result.append(relPath);
    }

    return result.toString();
  }
  
  public static int[] parseViewportSize(String httpUri) {
    int[] vwvh = new int[2];
    vwvh[0] = 0; vwvh[1] = 0;
    
    if (httpUri != null) {
      String[] httpUriParts = parseUri(httpUri);
      String queryStr = httpUriParts[3];
      
      if (queryStr != null) {
        int vwIndex = queryStr.indexOf("vw=");
        int vhIndex = queryStr.indexOf("vh=");
        
        if ((vwIndex != -1) && (vhIndex != -1)) {
          if ((queryStr.indexOf("vw=176") != -1) && (queryStr.indexOf("vh=144") != -1)) {
            vwvh[0] = 176; vwvh[1] = 144;
          }
          else
            if ((queryStr.indexOf("vw=240") != -1) && (queryStr.indexOf("vh=176") != -1)) {
              vwvh[0] = 240; vwvh[1] = 176;
            }
            else
              if ((queryStr.indexOf("vw=240") != -1) && (queryStr.indexOf("vh=180") != -1)) {
                vwvh[0] = 240; vwvh[1] = 180;
              }
              else
                if ((queryStr.indexOf("vw=128") != -1) && (queryStr.indexOf("vh=96") != -1)) {
                  vwvh[0] = 128; vwvh[1] = 96;
                }
                else
                  if ((queryStr.indexOf("vw=320") != -1) && (queryStr.indexOf("vh=240") != -1)) {
                    vwvh[0] = 320; vwvh[1] = 240;
                  }
        }
      }
    }
    
    return vwvh;
  }
}
