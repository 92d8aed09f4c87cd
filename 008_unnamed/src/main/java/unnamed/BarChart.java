/*
 * Holds a growable list of horizontal bars, each with a from value, a to value, a colour code and
 * an id, and paints them over a three-part background image strip. Bars are filled in through
 * setAttribute: "DID" clears the list when a new data id arrives, five row keys each add or update
 * one bar with its own colour, and "FD"/"OLS" set two vertical marker lines. Values are read as
 * percentages of scaleWidth and placed from originX; both come from computeLayout on the first
 * paint. Only the newest rows that fit the height are drawn, so older rows scroll off the top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BarChart extends GridPanel
{
    /**
     * -1 until a "DID" attribute parses; a different id then clears all rows.
     */
    public long dataId;
    /**
     * fromValues, toValues, barColors, entryIds and labels are parallel arrays of length capacity,
     * with slots below entryCount in use.
     */
    public int[] fromValues;
    public int[] toValues;
    public int[] barColors;
    public int[] entryIds;
    public int entryCount;
    public int capacity;
    public int barHeight;
    /**
     * Recomputed on every paint so the newest rows stay on screen.
     */
    public int firstVisible;
    public int visibleRows;
    /**
     * -1 means no marker; any value 0 or above is scaled like a bar value and drawn as a
     * full-height line.
     */
    public int fromMarker;
    public int toMarker;
    public String[] labels;
    /**
     * setImageName fills the lead, mid and trail names in that order.
     */
    public String leadImageName;
    public String midImageName;
    public String trailImageName;
    public boolean layoutReady;
    /**
     * Pixel width that stands for the value 100.
     */
    public int scaleWidth;
    /**
     * Absolute x pixel where the value 0 is drawn.
     */
    public int originX;

    public BarChart()
    {
        leadImageName = null;
        midImageName = null;
        trailImageName = null;
        fromMarker = -1;
        toMarker = -1;
        scaleWidth = 0;
        originX = 0;
        dataId = -1;
        // Room for 10 entries at first; growArrays adds 5 at a time.
        capacity = 10;
        entryCount = 0;
        fromValues = new int[capacity];
        toValues = new int[capacity];
        barColors = new int[capacity];
        labels = new String[capacity];
        entryIds = new int[capacity];
        // The inherited gap spaces the bars and sits above the first bar.
        gap = 3;
        barHeight = 3;
        layoutReady = false;
        visibleRows = 0;
        firstVisible = 0;
    }

    /**
     * Successive calls fill the lead, middle and trail names in turn; a fourth or later call
     * overwrites only the trail name.
     */
    public final void setImageName(String imageName)
    {
        if (null == leadImageName)
        {
            leadImageName = imageName;
        }
        else if (midImageName == null)
        {
            midImageName = imageName;
        }
        else
        {
            trailImageName = imageName;
        }
    }

    /**
     * On deselection a repaint is forced so the focus ring drawn in paint goes away; the result is
     * the parent's.
     */
    public final boolean setSelected(boolean flag)
    {
        boolean selected = super.setSelected(flag);

        if (false == flag)
        {
            requestRepaint(true);
        }

        return selected;
    }

    /**
     * Copies all five parallel arrays into arrays 5 slots longer at the same indices; for example
     * capacity 10 becomes 15.
     */
    private void growArrays()
    {
        int[] newColors = new int[capacity + 5];
        int[] newTo = new int[capacity + 5];
        int[] newFrom = new int[capacity + 5];
        int[] newIds = new int[capacity + 5];
        String[] newLabels = new String[capacity + 5];

        for (int i = 0; i < barColors.length; i++)
        {
            newColors[i] = barColors[i];
            newTo[i] = toValues[i];
            newFrom[i] = fromValues[i];
            newIds[i] = entryIds[i];
            newLabels[i] = labels[i];
        }

        barColors = newColors;
        toValues = newTo;
        fromValues = newFrom;
        entryIds = newIds;
        labels = newLabels;
        capacity += 5;
    }

    public final void paint(Graphics g)
    {
        // Images are fetched by name on every paint; any one missing selects the fallback strip
        // below.
        Image leftImage = loadImage(leadImageName);
        Image rightImage = loadImage(trailImageName);
        Image midImage = loadImage(midImageName);

        // Layout needs the final size and the images, so it is computed lazily on the first paint.
        if (false == layoutReady)
        {
            computeLayout();
        }

        // The fallback is a green strip with a red left tenth and a blue right tenth, the same 10%
        // margins computeLayout uses when images are missing.
        if ((leftImage == null) || (rightImage == null) || (midImage == null))
        {
            g.setColor(0xFF00AA00);
            g.fillRect(this.x + offsetX, this.y + offsetY, width, height);
            g.setColor(0xFFCC2020);
            g.fillRect(this.x + offsetX, this.y + offsetY, width / 10, height);
            g.setColor(0xFF2020CC);
            g.fillRect(this.x + offsetX + width - width / 10, this.y + offsetY, width / 10, height);
        }
        else
        {
            // The middle image starts right after the lead image, and the trail image sits
            // scaleWidth further on, which is the middle image's width once layout has used it.
            int midPos = this.x + offsetX + leftImage.getWidth();

            g.drawImage(leftImage, this.x + offsetX, this.y + offsetY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(midImage, midPos, this.y + offsetY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(rightImage, midPos + scaleWidth, this.y + offsetY, Graphics.TOP | Graphics.LEFT);
        }

        int y = this.y + offsetY + gap;

        if (entryCount > 0)
        {
            int end = 0;
            int start = 0;

            // With 12 entries and visibleRows 5, firstVisible is 7 and rows 7 to 11 are drawn.
            if (entryCount > visibleRows)
            {
                firstVisible = entryCount - visibleRows;
            }
            else
            {
                firstVisible = 0;
            }

            for (int i = firstVisible; (i < entryCount) && (i < firstVisible + visibleRows); i++)
            {
                // Codes come from the barColor that addRow stores; codes 3 and 4 also pick a
                // dotted stroke, and any other code keeps the previous colour.
                switch (barColors[i])
                {
                    case 0: // RED

                        g.setColor(0xFF0000);

                        break;

                    case 1: // BLUE

                        g.setColor(0x0000FF);

                        break;

                    case 2: // YELLOW

                        g.setColor(0xFFFF00);

                        break;

                    case 3: // GRAY, dotted

                        g.setColor(0x999999);
                        g.setStrokeStyle(Graphics.DOTTED);

                        break;

                    case 4: // WHITE, dotted

                        g.setColor(0xFFFFFF);
                        g.setStrokeStyle(Graphics.DOTTED);

                        break;
                }

                // With scaleWidth 200, from 25 and to 60 map to 50 and 120 past originX, giving a
                // bar 70 pixels wide.
                start = scale(fromValues[i]) + originX;
                end = scale(toValues[i]) + originX;

                // The bar always runs from the smaller end, so reversed ranges draw the same;
                // equal ends draw a stub gap pixels wide centred on the point, e.g. start-1 and
                // width 3 when gap is 3.
                if (start < end)
                {
                    g.fillRect(start, y, end - start, barHeight);
                }
                else
                {
                    if (start > end)
                    {
                        g.fillRect(end, y, start - end, barHeight);
                    }
                    else
                    {
                        if (start == end)
                        {
                            g.fillRect(start - gap / 2, y, gap, barHeight);
                        }
                    }
                }

                // Reset to solid so a dotted row does not carry over to the next row or the
                // markers.
                g.setStrokeStyle(Graphics.SOLID);
                y = y + barHeight + gap;
            }
        }

        // Paint marker lines if needed
        if (fromMarker >= 0)
        {
            // Marker lines span the full panel height at the scaled value.
            g.setColor(0xDDDD00);
            g.drawLine(scale(fromMarker) + originX, this.y + offsetY, scale(fromMarker) + originX, this.y + offsetY + height - 1);
        }

        if (toMarker >= 0)
        {
            g.setColor(0xFF5500);
            g.drawLine(scale(toMarker) + originX, this.y + offsetY, scale(toMarker) + originX, this.y + offsetY + height - 1);
        }

        g.setColor(0x000000);

        // Cleared so the panel is not repainted until requestRepaint marks it again.
        dirty = false;

        g.setColor(0x00FF00);
        g.fillRect(0, this.y + offsetY + height - 5, 0, 5);

        // The focus ring is drawn last, over the bars and markers.
        if (true == highlighted)
        {
            paintFocusRing(g);
        }
    }

    /**
     * Integer math with the multiply first, so the result truncates only once; e.g. scaleWidth 150
     * and value 33 give 4950 / 100 = 49.
     */
    private int scale(int value)
    {
        return scaleWidth * value / 100;
    }

    private void computeLayout()
    {
        Image leftImage = loadImage(leadImageName);
        Image midImage = loadImage(midImageName);

        if (midImage != null)
        {
            scaleWidth = midImage.getWidth();
        }
        else
        {
            // Without a middle image the scale covers 80% of the width, starting one tenth in from
            // the left edge.
            scaleWidth = 8 * width / 10;
        }

        if (leftImage != null)
        {
            originX = leftImage.getWidth() + this.x + offsetX;
        }
        else
        {
            originX = this.x + offsetX + width / 10;
        }

        // Rows that fit below the top gap; e.g. height 40, gap 3 and barHeight 3 give 37 / 6 = 6
        // rows.
        visibleRows = (height - gap) / (barHeight + gap);
        layoutReady = true;
    }

    /**
     * Names not listed here are ignored; the "FD" and "OLS" values go through Integer.parseInt
     * with no catch, so a non-numeric value throws.
     */
    public final void setAttribute(String name, String value)
    {
        if (name.equals("DID"))
        {
            try
            {
                long id = Long.parseLong(value);

                if (id != dataId)
                {
                    // A new id clears the rows; the same id keeps them; an unparsable id clears
                    // them but leaves the old dataId.
                    reset();
                    dataId = id;
                }
            }
            catch (Exception e)
            {
                reset();
            }

            return;
        }
        else
        {
            if (name.equals("RN"))
            {
                // "RN", "PS", "PN", "PUNT" and "FG" map to colour codes 0 to 4 in that order.
                addRow(value, 0);

                return;
            }
            else
            {
                if (name.equals("PS"))
                {
                    addRow(value, 1);

                    return;
                }
                else
                {
                    if (name.equals("PN"))
                    {
                        addRow(value, 2);

                        return;
                    }
                    else
                    {
                        if (name.equals("PUNT"))
                        {
                            addRow(value, 3);

                            return;
                        }
                        else
                        {
                            if (name.equals("FG"))
                            {
                                addRow(value, 4);

                                return;
                            }
                            else
                            {
                                if (name.equals("FD"))
                                {
                                    fromMarker = Integer.parseInt(value);

                                    return;
                                }
                                else
                                {
                                    if (name.equals("OLS"))
                                    {
                                        toMarker = Integer.parseInt(value);

                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads FM, TO and PLYID blocks from the tagged text; other tags and empty blocks leave from,
     * to and the id at 0.
     */
    private void addRow(String sString, int barColor)
    {
        int entryIndex = entryCount; // append by default
        StringSpan span = new StringSpan(sString);

        // Grows while one free slot is still left, e.g. at count 9 of capacity 10 the arrays
        // become 15 long.
        if (entryCount >= capacity - 1)
        {
            growArrays();
        }

        if (entryCount > 0)
        {
            fromValues[entryCount] = fromValues[entryCount - 1];
            toValues[entryCount] = toValues[entryCount - 1];
        }
        else
        {
            fromValues[entryCount] = 0;
            toValues[entryCount] = 0;
        }

        barColors[entryCount] = barColor;
        labels[entryCount] = null;

        String tagName = null;
        int from = 0;
        int to = 0;
        int entryId = 0;

        // Runs until extractTagContent finds no further tag name in span.
        while (null != (tagName = XmlTagParser.extractTagContent(span)))
        {
            StringSpan data = null;

            if ((data = XmlTagParser.extractBlock(span, tagName)) != null)
            {
                if (data.equals(""))
                {
                    // do not set data
                }
                else
                {
                    if (tagName.equals("FM"))
                    {
                        // A malformed number throws out of addRow before the row is stored.
                        from = Integer.parseInt(data.text());
                    }
                    else
                    {
                        if (tagName.equals("TO"))
                        {
                            to = Integer.parseInt(data.text());
                        }
                        else
                        {
                            if (tagName.equals("PLYID"))
                            {
                                entryId = Integer.parseInt(data.text());
                            }
                        }
                    }
                }
            }
        }

        // Find previously added entry with same identifier

        for (int i = 0; i < entryCount; i++)
        {
            // The last matching slot wins; a row without PLYID gets id 0, so id-less rows keep
            // replacing one another.
            if (entryIds[i] == entryId)
            {
                entryIndex = i;
            }
        }

        toValues[entryIndex] = to;
        fromValues[entryIndex] = from;
        barColors[entryIndex] = barColor;
        entryIds[entryIndex] = entryId;

        // The count grows only when no stored entry had the same id.
        if (entryIndex == entryCount)
        {
            entryCount++;
        }
    }

    /**
     * Clears only labels, count and scroll start; the array contents, capacity, markers and dataId
     * stay as they are.
     */
    private void reset()
    {
        for (int i = 0; i < entryCount; i++)
        {
            labels[i] = null;
        }

        entryCount = 0;
        firstVisible = 0;
    }
}
