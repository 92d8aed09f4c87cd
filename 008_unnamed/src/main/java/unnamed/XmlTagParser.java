package unnamed;

/**
 * Minimal XML tag parser.
 */
public final class XmlTagParser
{
    /**
     * Extract the next opening tag's content from the span.
     * Consumes up to and including the closing '>'.
     * Returns the tag content (without < > brackets), or null.
     */
    public static String extractTagContent(StringSpan span)
    {
        int startIdx = span.indexOfChar('<');
        int endIdx = span.indexOfCharFrom('>', startIdx);
        if (startIdx < 0 || endIdx < 0)
            return null;

        // Content includes attributes: "<x k='1'>" gives "x k='1'".
        String tag = span.slice(startIdx + 1, endIdx).text();
        // Advances the span past '>', so repeated calls walk tags in order: "<a><b>" gives "a",
        // then "b".
        span.assign(span.tail(endIdx + 1));

        return tag;
    }

    /**
     * Extract content of a </tag> block from the span.
     * Handles nesting of <tag>.
     * Returns everything before the matching close tag, or null.
     */
    public static StringSpan extractBlock(StringSpan span, String tagName)
    {
        String closeTag = "</" + tagName + ">";
        String openTag = "<" + tagName + ">";

        // Expects the span to begin just after the opening tag, which is counted as depth 1. Each
        // match moves its index on by 1 so the next search goes past it.
        int closeIdx = 0;
        int openIdx = 0;
        int depth = 1;

        while (depth > 0)
        {
            closeIdx = span.indexOfFrom(closeTag, closeIdx);
            // Once no opening tag remains (-1), it is no longer searched.
            if (openIdx >= 0)
                openIdx = span.indexOfFrom(openTag, openIdx);

            if (openIdx >= 0 && openIdx < closeIdx)
            {
                depth++;
                openIdx++;
            }
            else
            {
                depth--;
                closeIdx++;
            }
        }

        // closeIdx points one past the matching close tag. A close tag absent at depth 1 leaves -1
        // here and returns null. For "x<t>y</t>z</t>rest" with tag t, it returns "x<t>y</t>z" and
        // the span becomes "rest".
        closeIdx--;

        if (closeIdx < 0)
            return null;

        StringSpan result = span.slice(0, closeIdx);
        span.assign(span.tail(closeIdx + closeTag.length()));

        return result;
    }
}
