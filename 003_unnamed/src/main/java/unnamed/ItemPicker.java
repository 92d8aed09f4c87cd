/*
 * Shows one entry of a list between arrow markers and scrolls the entry sideways when it is wider
 * than the space between them. A "TX" command supplies the title and the items. Keys, "FSN" and
 * "CMD" change selectedIndex, and moveAndNotify also forwards the step to the widget found by the
 * title. layoutText measures the current item and sets offset and scrollLength; paintSelf calls it
 * while textLaidOut is false, which every move sets. While the item overflows, stepAnimation
 * cycles animState and hands each new state to TimerManager.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * A FocusGrid that displays an item name between "<<" and ">>" instead of buttons.
 * The left and right keys step through the items and send "CMD" "L" or "R"
 * to the widget named by the title.
 *
 */
public final class ItemPicker extends FocusGrid
{
    /**
     * canAccept and the FSN loop check the bounds before moving this index.
     */
    private int selectedIndex;
    /**
     * Gap between each side of the widget and its arrow; it is zero while the item scrolls.
     */
    private int offset;
    private int itemCount;
    /**
     * Holds StringSlice entries; each TX appends to it.
     */
    private Vector items;
    private String title = "";
    private String currentText = "";
    private String labels[] = new String[4];
    /**
     * currentText cut by truncate to fit between the arrows; it is painted when the item does not
     * scroll.
     */
    private String displayText = "";
    /**
     * Pixels by which the item exceeds the space between the arrows; any positive value turns on
     * scrolling.
     */
    private int scrollLength = 0;
    public int textWidth = 0;
    public int scrollX = 0;
    public int scrollStep = 0;
    public int labelCount = 0;
    /**
     * False until layoutText finishes with non-empty text, and reset by every move and TX.
     */
    private boolean textLaidOut = false;
    private BitmapFont normalFont;
    private BitmapFont focusedFont;
    private BitmapFont unfocusedFont;
    private BitmapFont disabledFont;
    private BitmapFont arrowFont;
    /**
     * Width of "<<   >>" in focusedFont, reserved for both arrows; half of it is the left inset of
     * the text area.
     */
    public int arrowWidth;
    /**
     * stepAnimation moves it from 0 to 3, keeps it at 3 while scrolling, then sets 4 and back to
     * 0.
     */
    private int animState;

    public Image greenLeftArrow;
    public Image greenRightArrow;
    public Image yellowLeftArrow;
    public Image yellowRightArrow;
    public Image whiteLeftArrow;
    public Image whiteRightArrow;

    public ItemPicker()
    {
        greenLeftArrow = null;
        greenRightArrow = null;
        yellowLeftArrow = null;
        yellowRightArrow = null;
        whiteLeftArrow = null;
        whiteRightArrow = null;

        normalFont = BaseCanvas.boldYellowFont;
        focusedFont = BaseCanvas.yellowFont;
        unfocusedFont = BaseCanvas.whiteFont;
        disabledFont = BaseCanvas.boldWhiteFont;
        arrowFont = BaseCanvas.grayFont;
        arrowWidth = focusedFont.stringWidth("<<   >>");
        animState = 0;
        selectedIndex = 0;
        items = new Vector();
    }

    /**
     * Returns false without changing anything when the picker is disabled. Otherwise it lays the
     * text out again. When active differs from selected, it stores the new value, passes it to
     * each child through setKeepFocus, and either starts scrolling from state 0 or removes the
     * timer entry. When the value is unchanged, an overflowing picker that stays active advances
     * one animation step.
     */
    public final boolean setActive(boolean active)
    {
        boolean success;

        if (super.enabled)
        {
            layoutText();

            if (super.selected != active)
            {
                super.selected = active;

                for (int i = 0; i < children.size(); ++i)
                {
                    Widget child;

                    if ((child = (Widget) children.elementAt(i)) != null)
                    {
                        child.setKeepFocus(active);
                    }
                }

                if (scrollLength > 0)
                {
                    if (true == active)
                    {
                        animState = 0;
                        stepAnimation();
                    }
                    else
                    {
                        TimerManager.removeEntry(this);
                    }
                }

                markDirty(true);
            }
            else if (super.selected && scrollLength > 0)
            {
                if (true == active)
                {
                    stepAnimation();
                }
                markDirty(false);
            }

            success = true;
        }
        else
        {
            success = false;
        }
        return success;
    }

    /**
     * "TX" takes "title|item|item...": the trimmed first field becomes the title and each later
     * field an item. "LIST|A|B" gives title LIST and items A and B; a trailing '|' adds an empty
     * item, and arguments with no '|' add none. "FSN" steps right up to n times, stopping at the
     * last item, and notifies each step. "CMD" with "L" or "R" moves without notifying.
     */
    public final void handleCommand(String command, String args)
    {
        if (command.equals("TX"))
        {
            int start = 0;
            int end;

            if ((end = args.indexOf("|")) == -1)
            {
                end = args.length();
            }

            title = args.substring(0, end).trim();

            start = end + 1;
            end = args.indexOf("|", start);

            while (end != -1)
            {
                items.addElement(new StringSlice(args.substring(start, end)));
                start = end + 1;
                end = args.indexOf("|", start);
            }

            if (start <= args.length())
            {
                items.addElement(new StringSlice(args.substring(start, args.length())));
            }
            itemCount = items.size();

            if (itemCount > 0)
            {
                currentText = ((StringSlice) items.elementAt(selectedIndex)).asString();
            }

            textLaidOut = false;
        }
        else if (command.equals("FSN"))
        {
            int ff = Integer.parseInt(args);

            for (int i = 0; i < ff; i++)
            {
                if (selectedIndex >= itemCount - 1)
                {
                    break;
                }
                moveAndNotify("R");
            }
        }
        else if (command.equals("CMD") && (args.equals("R") || args.equals("L")))
        {
            moveSelection(args);
        }
    }

    /**
     * Keeps only the first four labels; later ones are dropped.
     */
    public final void setImageId(String label)
    {
        if (labelCount < 4)
        {
            labels[labelCount] = label;
            labelCount++;
        }
    }

    /**
     * Moves one step without a bounds check, so elementAt throws if the index leaves items. It
     * also resets the animation state and forces a new layout.
     */
    private void moveSelection(String direction)
    {
        if (direction.equals("R"))
        {
            selectedIndex += 1;
        }
        else if (direction.equals("L"))
        {
            selectedIndex -= 1;
        }
        else
        {
            return;
        }
        currentText = ((StringSlice) items.elementAt(selectedIndex)).asString();
        animState = 0;
        textLaidOut = false;
        markDirty(true);
    }

    public final void onActivate()
    {
        stepAnimation();
    }

    /**
     * Looks up the arrow images again on every layout. Empty text returns before textLaidOut is
     * set, so each paint retries. Text that fits sets offset so the arrows sit beside it: width
     * 120, textWidth 40 and arrowWidth 30 give offset 25. Overflowing text keeps offset 0 and
     * restarts scrolling.
     */
    private void layoutText()
    {
        greenLeftArrow = findImage("ARROWGRL2");
        greenRightArrow = findImage("ARROWGRR2");
        yellowLeftArrow = findImage("ARROWYELL2");
        yellowRightArrow = findImage("ARROWYELR2");
        whiteLeftArrow = findImage("ARROWWHTL2");
        whiteRightArrow = findImage("ARROWWHTR2");

        if (null == currentText || currentText.equals(""))
        {
            return;
        }

        if (width > 0)
        {
            textWidth = normalFont.stringWidth(currentText);
            scrollLength = normalFont.remainingWidth(currentText, width - arrowWidth);

            if (scrollLength > 0 && (stateFlags & 0x0002) > 0)
            {
                applyFlags(1);
            }
            displayText = normalFont.truncate(currentText, width - arrowWidth);
        }
        else
        {
            displayText = currentText;
        }

        if (scrollLength <= 0)
        {
            offset = (width - textWidth - arrowWidth) / 2;
        }
        else
        {
            offset = 0;
            animState = 0;
            stepAnimation();
        }
        textLaidOut = true;
    }

    /**
     * Maps the key through keyActionFor. LEFT or RIGHT moves and notifies only when a neighbouring
     * item exists, and returns true. Every other case returns false.
     */
    public final boolean canAccept(int keycode)
    {
        boolean result = false;

        switch (BaseCanvas.instance.keyActionFor(keycode))
        {
            case GameCanvas.LEFT:
                if (selectedIndex > 0)
                {
                    moveAndNotify("L");
                    result = true;
                }
                break;

            case GameCanvas.RIGHT:
                if (selectedIndex < itemCount - 1)
                {
                    moveAndNotify("R");
                    result = true;
                }
                break;

            default:
                break;
        }

        markDirty(false);

        return result;
    }

    /**
     * When no widget carries the title, only the local move happens.
     */
    private void moveAndNotify(String direction)
    {
        moveSelection(direction);

        Widget parent;

        if ((parent = Widget.findWidget(title)) != null)
        {
            parent.handleCommand("CMD", direction);
        }
    }

    /**
     * State 0 sets scrollX to the left edge of the text area, with time 1000. State 3 moves one
     * pixel left with time 200 until scrollStep exceeds scrollLength plus half of arrowWidth.
     * State 4 uses time 1000 and returns to 0. Example: scrollLength 20 and arrowWidth 30 take 36
     * moves.
     */
    private void stepAnimation()
    {
        int time = 1000;

        switch (animState)
        {
            case 0:
                animState = 3;
                scrollX = x + offsetX + (arrowWidth / 2);
                scrollStep = 0;
                time = 1000;
                break;

            case 3:
                time = 200;
                --scrollX;
                ++scrollStep;

                if (scrollStep > (scrollLength + (arrowWidth / 2)))
                {
                    animState = 4;
                }
                break;

            case 4:
                animState = 0;
                time = 1000;
                break;
        }

        TimerManager.addEntry(this, animState, time, false);

        if ((altFillColor < 0 && super.selected) || (normalFillColor < 0 && !super.selected))
        {
            markDirty(true);
        }
        else
        {
            markDirty(false);
        }
    }

    /**
     * Lays out if needed, draws the item, then both arrows, and clears dirtyFlag. When isReady and
     * the item overflows, the clip narrows to the space between the arrows and currentText is
     * drawn whole at scrollX. Otherwise displayText is centred.
     */
    public final void paintSelf(Graphics g)
    {
        if (!textLaidOut)
        {
            layoutText();
        }

        int itemX = x + offsetX;
        int itemY = y + offsetY;
        int backX = x + offsetX;
        int curX = backX;

        paintBackground(g);

        BitmapFont gFont = arrowFont;
        BitmapFont dFont = null;
        BitmapFont sFont = null;

        Image gArrowLeft = greenLeftArrow;
        Image sArrowLeft = null;

        Image gArrowRight = greenRightArrow;
        Image sArrowRight = null;

        if (isReady())
        {
            sFont = focusedFont;
            dFont = normalFont;
            sArrowLeft = yellowLeftArrow;
            sArrowRight = yellowRightArrow;

            int clipx = g.getClipX();
            int clipy = g.getClipY();
            int clips = g.getClipWidth();
            int clipx2 = g.getClipHeight();

            if (scrollLength > 0)
            {
                g.setClip(itemX + (arrowWidth / 2), itemY, width - arrowWidth, height);
                curX = scrollX;
                // The +3 places the text three pixels below the exact vertical centre.
                dFont.drawString(g, currentText, curX, itemY + (height / 2) - (dFont.height / 2) + 3, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                dFont.drawString(g, displayText, curX + (width / 2), itemY + (height / 2) - (dFont.height / 2) + 3, Graphics.TOP | Graphics.HCENTER);
            }

            if (scrollLength > 0)
            {
                g.setClip(clipx, clipy, clips, clipx2);
            }
        }
        else
        {
            dFont = disabledFont;
            sFont = unfocusedFont;
            sArrowLeft = whiteLeftArrow;
            sArrowRight = whiteRightArrow;

            dFont.drawString(g, displayText, itemX + (width / 2), itemY + (height / 2) - (dFont.height / 2) + 3, Graphics.TOP | Graphics.HCENTER);
        }

        curX = backX;

        // An earlier item gives the left arrow the image or font chosen for this state. At the
        // first item it uses greenLeftArrow or "<<" in arrowFont. A missing image falls back to
        // text.
        if (selectedIndex > 0)
        {
            if (sArrowLeft != null)
            {
                g.drawImage(sArrowLeft, curX + offset, itemY + (height / 2) - sArrowLeft.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                sFont.drawString(g, "<<",
                                 curX + offset, itemY + (height / 2) - (sFont.height / 2),
                                 Graphics.TOP | Graphics.LEFT);
            }
        }
        else
        {
            if (gArrowLeft != null)
            {
                g.drawImage(gArrowLeft, curX + offset, itemY + (height / 2) - gArrowLeft.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                gFont.drawString(g, "<<",
                                 curX + offset, itemY + (height / 2) - (gFont.height / 2),
                                 Graphics.TOP | Graphics.LEFT);
            }
        }

        // The right arrow follows the same rule at the last item, anchored RIGHT at offset from
        // the right edge.
        if (selectedIndex < itemCount - 1)
        {
            if (sArrowRight != null)
            {
                g.drawImage(sArrowRight, curX + width - offset, itemY + (height / 2) - sArrowRight.getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
            }
            else
            {
                sFont.drawString(g, ">>",
                                 curX + width - offset, itemY + (height / 2) - (sFont.height / 2),
                                 Graphics.TOP | Graphics.RIGHT);
            }
        }
        else
        {
            if (gArrowRight != null)
            {
                g.drawImage(gArrowRight, curX + width - offset, itemY + (height / 2) - gArrowRight.getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
            }
            else
            {
                gFont.drawString(g, ">>",
                                 curX + width - offset, itemY + (height / 2) - (gFont.height / 2),
                                 Graphics.TOP | Graphics.RIGHT);
            }
        }
        paintBorder(g);

        dirtyFlag = false;
    }
}
