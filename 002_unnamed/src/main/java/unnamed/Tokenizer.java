package unnamed;

public final class Tokenizer
{
    private int pos;
    private String text;
    private String delimiters;

    public Tokenizer(String st, String dlm)
    {
        text = st;
        delimiters = dlm;
        pos = 0;
    }

    public final boolean hasMoreTokens()
    {
        return pos < text.length();
    }

    /**
     * Returns null once the text is used up. Every character of the delimiter string splits, so
     * "a\t\tb" gives "a", "", "b". A trailing delimiter adds no empty token.
     */
    public final String nextToken()
    {
        if (pos == text.length())
        {
            return null;
        }

        for (int iX = pos; iX < text.length(); iX++)
        {
            if (delimiters.indexOf(text.charAt(iX)) != -1)
            {
                String aString = (pos == iX) ? "" : text.substring(pos, iX);
                pos = iX + 1;
                return aString;
            }
        }

        String aString = text.substring(pos, text.length());
        pos = text.length();
        return aString;
    }
}
