package unnamed;

import javax.microedition.lcdui.Displayable;

import tonemaker.Tn;

/**
 * "Select Phone": the contacts that have a mobile number. Select hands the chosen number to the
 * page that asked (returnScreen), which puts it in its text field; Back returns without one.
 */
public final class PhoneSelectScreen extends ListCanvas
{
    public String selectedNumber = null;
    public Displayable returnScreen = null;

    public PhoneSelectScreen(Tn app, String title, String[] names, int index)
    {
        super(app, names, index);
        this.message = title;
        this.addSelectCommand();
        this.addBackCommand();
    }

    public final void showNotify()
    {
        this.startTimer(500);
    }

    public final void hideNotify()
    {
        this.cancelTimer();
    }

    public final void onIndexChanged(int index)
    {
        this.selectedNumber = this.app.getContactNumber(index);
        ((BaseCanvas) this.returnScreen).onAction();
    }

    public final void onBack()
    {
        ((ToneMakerCanvas) this.returnScreen).awaitingContact = false;
        this.app.setScreen(this.returnScreen);
    }
}
