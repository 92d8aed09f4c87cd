package unnamed;

import tonemaker.Tn;

/**
 * The part list of one track: its parts and "Off". Select puts the chosen part on the track and
 * goes back to the mix; LEFT and RIGHT move the track to the previous or next style.
 */
public final class SettingsScreen extends ListCanvas
{
    /** Selection kept while the app is paused, -1 when none. */
    public int pendingIndex = -1;

    public SettingsScreen(Tn app, String title, String[] items, int index)
    {
        super(app, items, index);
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
        this.app.toneModel.setCurrentIndex(index);
        this.app.showMixScreen();
    }

    public final void onBack()
    {
        this.app.showMixScreen();
    }

    public final void onLeft()
    {
        this.selected = this.app.toneModel.stepStyle(-1);
    }

    public final void onRight()
    {
        this.selected = this.app.toneModel.stepStyle(1);
    }
}
