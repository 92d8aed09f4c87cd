/*
 * Collects ToggleButtons found by name ("ABGT") and gives them the group mode from "SBTT". A "TX"
 * string of '0' and '1' characters is kept until its length matches the number of buttons, then
 * applied. getValue reports the current states in the same format.
 */
package unnamed;

/**
 * A set of ToggleButton children that act as radio buttons (mode 1) or check boxes (mode 2).
 */
public final class ToggleGroup extends GridPanel
{
    /**
     * 1 for radio, 2 for check; 0 until "SBTT" arrives.
     */
    private int groupType;
    private String pendingStates;
    private int itemCount;

    public ToggleGroup()
    {
        pendingStates = "";
        itemCount = 0;
    }

    public final void setAttribute(String key, String value)
    {
        if (key.equals("TX"))
        {
            pendingStates = value;
        }
        else if (key.equals("SBTT"))
        {
            if (value.equals("RADIO"))
            {
                groupType = 1;
            }
            else if (value.equals("CHECK"))
            {
                groupType = 2;
            }

            // Assumes the first itemCount children are ToggleButtons.
            for (int i = 0; i < itemCount; i++)
            {
                ((ToggleButton) children.elementAt(i)).mode = groupType;
            }
        }
        else if (key.equals("ABGT"))
        {
            // A name that Widget.find cannot resolve is ignored.
            Widget item = Widget.find(value);

            if (null != item)
            {
                children.addElement(item);
                ((ToggleButton) item).mode = groupType;
                itemCount++;
            }
        }
        else
        {
            return;
        }

        // Retried after each recognised attribute, so "TX" may arrive before the buttons do.
        applyPendingStates();
    }

    /**
     * One character per child in order; e.g. three buttons with only the second on give "010".
     */
    public final String getValue()
    {
        String result = "";

        for (int i = 0; i < children.size(); i++)
        {
            if (((ToggleButton) children.elementAt(i)).isOn())
            {
                result = result + "1";
            }
            else
            {
                result = result + "0";
            }
        }

        return result;
    }

    private void applyPendingStates()
    {
        // Applies only when the lengths match, e.g. "010" for three buttons.
        if (pendingStates.length() != itemCount)
        {
            return;
        }

        for (int i = 0; i < itemCount; i++)
        {
            if (pendingStates.charAt(i) == '0')
            {
                ((ToggleButton) children.elementAt(i)).setOff();
            }
            else
            {
                if (pendingStates.charAt(i) == '1')
                {
                    ((ToggleButton) children.elementAt(i)).setOn();

                    // In radio mode, application stops at the first '1', and later characters are
                    // not applied.
                    if (((ToggleButton) children.elementAt(i)).mode == 1)
                    {
                        break;
                    }
                }
                else
                {
                    // Any other character aborts and keeps the string for a later retry.
                    return;
                }
            }
        }

        pendingStates = "";
    }
}
