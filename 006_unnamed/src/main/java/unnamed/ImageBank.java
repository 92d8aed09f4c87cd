package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Images by id and colour variant, loaded from /img/ID.png on first use and kept until released.
 * The variants of an image share its file. Ids are taken as 16 bits, so the id -1 is 65535.
 */
public final class ImageBank {

    private static final Hashtable images = new Hashtable();

    private static String key(int id, int variant) {
        return (id & 0xffff) + "/" + variant;
    }

    public static final Image getFrame(int id, int variant) {
        Image image = (Image) images.get(key(id, variant));
        if (image == null) {
            try {
                image = Image.createImage("/img/" + (id & 0xffff) + ".png");
            } catch (IOException e) {
                throw new RuntimeException("no image " + (id & 0xffff));
            }
            images.put(key(id, variant), image);
        }
        return image;
    }

    public static final boolean isLoaded(int id, int variant) {
        return images.containsKey(key(id, variant));
    }

    /**
     * Releases the image, so the next getFrame loads it again.
     */
    public static final void release(int id, int variant) {
        images.remove(key(id, variant));
    }
}
