package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;
import harness.Emulator;
import standin.p003.Server;

public class SmokeTest {
    @Test
    public void smoke() throws Exception {
        System.setProperty("sprint.device.network", "1xRTT");
        Server server = Server.start(new File("../stubs/data/003_unnamed"), 0);
        Emulator emu = Emulator.start("PowerView.jad", "DOMAIN_NAME", "127.0.0.1:" + server.port());
        Thread.sleep(4000);
        Class<?> bc = emu.suiteClass("unnamed.BaseCanvas");
        for (String id : new String[] {"TTID", "TE0", "OKBTN", "LOADTX", "OP3"}) {
            Object w = emu.call("unnamed.Widget", "findWidget", id);
            System.out.println("W " + id + " " + w + " " + (w == null ? null : Emulator.field(w, "name")));
        }
        System.out.println("W log " + Emulator.field(bc, "errorLog") + " tert " + Emulator.field(bc, "tertiaryScreen") + " ov " + Emulator.field(bc, "overlayScreen") + " aux " + Emulator.field(bc, "auxScreen") + " home " + Emulator.field(bc, "homePage") + " busy " + Emulator.field(bc, "busy"));
        System.out.println("W firstPaint " + Emulator.field(bc, "firstPaint") + " susp " + Emulator.field(bc, "suspended"));
        int w = emu.current().getWidth(), h = emu.current().getHeight();
        int[] px = new int[w * h];
        ((javax.microedition.lcdui.Image) Emulator.field(emu.current(), "offscreenBuffer")).getRGB(px, 0, w, 0, 0, w, h);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        ImageIO.write(img, "png", new File("/tmp/p003shot.png"));
    }
}
