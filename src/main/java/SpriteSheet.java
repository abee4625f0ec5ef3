import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One PNG of the art, drawn a region at a time.
 */
final class SpriteSheet {
    private final Image image;

    SpriteSheet(String path) throws IOException {
        image = Image.createImage(path);
    }

    /**
     * Draws the w x h region at sx,sy with its top left corner at dx,dy. What lies past the image
     * is cut off, and an empty or negative size draws nothing, where MIDP's drawRegion throws.
     */
    void drawRegion(Graphics g, int sx, int sy, int dx, int dy, int w, int h) {
        w = Math.min(w, image.getWidth() - sx);
        h = Math.min(h, image.getHeight() - sy);
        if (w > 0 && h > 0)
            g.drawRegion(image, sx, sy, w, h, Sprite.TRANS_NONE, dx, dy, Graphics.TOP | Graphics.LEFT);
    }
}
