package unnamed;

import org.junit.Test;

/** Images from the reply are drawn where the page places them. */
public class ImagesTest extends ClientTest {

    @Test
    public void placedAndTiledImagesAreDrawn() throws Exception {
        open(5);
        waitTitle("Season pass");
        // the banner tiles its 16x20 image (IMMD 2) across its 176x20 box
        waitPixel("banner start", 2, 18 + 150, 0xCCCCCC);
        waitPixel("banner end", 174, 18 + 150, 0xCCCCCC);
        // the 64x40 logo is centred (J 18) in its 176x60 box under the title bar
        waitPixel("logo centre", 88, 18 + 30, 0x0066CC);
        waitPixel("logo corner", 57, 18 + 11, 0x0066CC);
        waitPixel("beside the logo", 50, 18 + 30, 0x000000);
    }
}
