/*
 * Plain holder that pairs an array of labels with an array of line breaks.
 */
package unnamed;

public final class LabelGroup
{
    public String[] labels;
    public LineBreak[] sections;
}
