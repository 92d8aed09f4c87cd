package unnamed;

import com.sprintpcs.lcdui.ExternalCanvas;

import javax.microedition.lcdui.Graphics;

public final class SplashCanvas extends ExternalCanvas
{
    public SplashCanvas(MainCanvas owner) {}
    public final void paint(Graphics g) {}
}
