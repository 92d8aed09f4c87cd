/*
 * Keeps a Displayable's commands in step with a pending set built by add, addLabeled, loadSoftKeys
 * or setCommands and applied by commit or refresh. Pending and on-screen sets are each a pair of
 * parallel vectors, where index i of a command vector pairs with index i of its label vector.
 * commit swaps commands on the Displayable only when type, priority or label differ, but always
 * replaces labels and empties the pending set. findLabel then maps a fired Command back to its
 * label by object identity.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class SoftKeyMenu {
    private final Displayable displayable;
    /**
     * Pending commands and labels, filled by add and consumed by commit.
     */
    private final Vector commands = new Vector();
    private final Vector labels = new Vector();
    /**
     * Commands currently on the Displayable and their labels, matched by index.
     */
    private final Vector currentCommands = new Vector();
    private final Vector currentLabels = new Vector();

    public SoftKeyMenu(Displayable displayable) {
        this.displayable = displayable;
    }

    /**
     * Removes the on-screen commands from the Displayable before emptying all four vectors, so
     * nothing stale stays visible.
     */
    public final void clear() {
        for (int i = 0; i < currentCommands.size(); i++)
            displayable.removeCommand((Command) currentCommands.elementAt(i));
        commands.removeAllElements();
        labels.removeAllElements();
        currentCommands.removeAllElements();
        currentLabels.removeAllElements();
    }

    public final void add(Command command, String label) {
        commands.addElement(command);
        labels.addElement(label);
    }

    /**
     * The label becomes the Command's text and action is stored as its lookup label. Because the
     * type is BACK, getLabelForCommand will return action for it.
     */
    public final void addLabeled(String label, String action) {
        add(new Command(label, Command.BACK, 0), action);
    }

    /**
     * Looks up keys SOFTKEY0 through SOFTKEY9 and skips rows with fewer than two values. row[0] is
     * the button text, row[1] the stored label, and the index is used as the priority.
     */
    public final void loadSoftKeys(SoftKeyParser[] headers) {
        String[] row;
        for (int i = 0; i < 10; i++)
            if ((row = SoftKeyParser.findValues(headers, "SOFTKEY" + i)) != null && row.length >= 2)
                add(new Command(row[0], Command.SCREEN, i), row[1]);
    }

    /**
     * Stages a left and an optional right command in place of the pending set.
     */
    public final void setCommands(Command left, Command right) {
        commands.removeAllElements();
        labels.removeAllElements();
        // Stored labels are null, so findLabel returns null for these commands.
        add(left, null);
        if (right != null)
            add(right, null);
    }

    public final void refresh() {
        commit();
    }

    public final String getLabelForCommand(Command command) {
        // Commands of any other type return null even when a label is stored for them.
        if (command.getCommandType() == Command.BACK) return (findLabel(command));
        return null;
    }

    public final String findLabel(Command command) {
        for (int i = 0; i < currentCommands.size(); i++)
            if (command == currentCommands.elementAt(i)) return (String) currentLabels.elementAt(i);
        return null;
    }

    public final void commit() {
        Command dummy1 = null;
        Command dummy2 = null;
        if (commandsChanged()) {
            // Only on the listed models, two blank commands with priorities 98 and 99 are added
            // before the old set is removed and taken off after the new set is added.
            if (Registration.isV3m()
                    || Registration.isK1m()
                    || Registration.isSlvL7c()
                    || Registration.isLx550()
                    || Registration.isLx570()
                    || Registration.isM620()
                    || Registration.isM520()
                    || Registration.isKatanaDlx()) {
                // placeholder commands kept on screen while the command set is rebuilt
                dummy1 = new Command("    ", Command.SCREEN, 98);
                dummy2 = new Command("     ", Command.SCREEN, 99);
                displayable.addCommand(dummy1);
                displayable.addCommand(dummy2);
            }
            // Removes from the last index down to the first.
            for (int i = (currentCommands.size() - 1); i >= 0; i--)
                displayable.removeCommand((Command) currentCommands.elementAt(i));
            currentCommands.removeAllElements();
            for (int i = 0; i < commands.size(); i++)
                currentCommands.addElement(commands.elementAt(i));
            for (int i = 0; i < currentCommands.size(); i++)
                displayable.addCommand((Command) currentCommands.elementAt(i));
            if (dummy1 != null) {
                displayable.removeCommand(dummy2);
                displayable.removeCommand(dummy1);
            }
        }
        // Runs whether or not commands changed. When they did not, the old Command objects stay on
        // screen and receive the new labels by index.
        commands.removeAllElements();
        currentLabels.removeAllElements();
        for (int i = 0; i < labels.size(); i++)
            currentLabels.addElement(labels.elementAt(i));
        labels.removeAllElements();
    }

    /**
     * Compares position by position. The same commands in a different order, or a different count,
     * count as a change.
     */
    private boolean commandsChanged() {
        if (commands.size() != currentCommands.size()) return true;
        for (int i = 0; i < commands.size(); i++) {
            Command existingCommand = (Command) currentCommands.elementAt(i);
            Command newCommand = (Command) commands.elementAt(i);
            if (existingCommand.getCommandType() != newCommand.getCommandType()
                    || existingCommand.getPriority() != newCommand.getPriority()
                    || !existingCommand.getLabel().equals(newCommand.getLabel()))
                return true;
        }
        return false;
    }
}
