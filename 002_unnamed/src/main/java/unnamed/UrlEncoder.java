package unnamed;

import tonemaker.Tn;

/**
 * URL encoding of GET values, and the licence check that startApp asks before anything starts.
 * The check's body is not part of this code base and nothing shows what it checked, so it stays
 * in force and always refuses: the app starts only behind it (as the tests do). The subscription
 * end date it would give is unknown too, so no endCycle is sent.
 */
public final class UrlEncoder
{
    /** While set, the CNCL page command is ignored; nothing in the app sets it. */
    public static boolean inProgress = false;

    public static boolean isLicensed()
    {
        return false;
    }

    public static String getEndDate(Tn app)
    {
        return null;
    }

    /**
     * Percent-encodes every byte of the UTF-8 form except letters, digits and "-_.~", so
     * "my tone" becomes "my%20tone".
     */
    public static String encode(String value)
    {
        if (value == null)
        {
            return "";
        }
        byte[] bytes;
        try
        {
            bytes = value.getBytes("UTF-8");
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            bytes = value.getBytes();
        }
        StringBuffer sb = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++)
        {
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || c == '-' || c == '_' || c == '.' || c == '~')
            {
                sb.append((char) c);
            }
            else
            {
                sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return sb.toString();
    }
}
