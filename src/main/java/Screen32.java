import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.util.Arrays;

/* A buffer of 32-bit pixels, 0xRRGGBB, row after row */
public final class Screen32 {

    public int width, height;  // The size
    public int[] pixels, rowOffsets;  // The pixels, and the index where each row starts

    public Screen32(int w, int h) {

        width = w;
        height = h;
        // Row y starts at y*w in the flat array, so for w=200, row 3 starts at index 600.
        pixels = new int[w * h];
        rowOffsets = new int[h];
        for (int i = 0; i < h; i++) {
            rowOffsets[i] = i * w;
        }

    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int[] getPixels() {
        return pixels;
    }

    public final void fill(int color) {
        Arrays.fill(pixels, color);
    }

    /* Grabs the image's pixels into the buffer */
    public final void loadImage(Image image) {

        // Rows land width apart from index 0, matching rowOffsets; a picture smaller than the
        // buffer leaves the rest as it was.
        PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
        try {
            // If interrupted, the buffer keeps whatever was grabbed so far.
            pg.grabPixels();
        } catch (InterruptedException e) {
        }

    }

    /* Copies the other buffer's pixels into this one's top-left corner, as far as both reach */
    public final void copyFrom(Screen32 s) {
        // Each buffer's own rowOffsets are used because the two widths may differ.
        for (int y = 0; y < Math.min(height, s.height); y++) {
            System.arraycopy(s.pixels, s.rowOffsets[y], pixels, rowOffsets[y], Math.min(width, s.width));
        }
    }
}
