package unnamed;

/** The text and line breaks of an <error> element. */
public final class ErrorInfo {

    /** The raw content, not including line breaks */
    public String[] lines;

    /** The line break objects in this error message. All array
      * elements are non-null. */
    public LineBreak[] breaks;
}
