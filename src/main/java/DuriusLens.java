import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

public final class DuriusLens extends WrApp implements Runnable {

    private Screen32 screen;      // Screen32 that rendering is done to
    private Screen32 sourceScreen; // The image that is being distorted in another Screen32 Object
    private Lens lens;             // The Lens Object
    private int imageWidth, imageHeight;  // The dimensions of the source image
    private int mouseX, mouseY;    // The mouse position
    private double speedX, speedY; // The lens' float speed
    private double zoom = 1.0;      // The 'zoom' factor
    private boolean trackMouse = true;     // Should the lens follow the mouse?
    private boolean animate = true;        // Should the lens move on its own?
    private boolean mouseInside = false;   // Is the mouse pointer inside the applet?
    private boolean started = false;

    /* Update method-- draw the lens + image from sourceScreen onto screen */
    @Override
    public final void update(Graphics g) {

        if (runner != null) {
            lastFrameTime = System.currentTimeMillis();
            if (statusMode) {
                showStatus(decodeString(""));
            } else if (!loadError) {
                if (mouseInside) {
                    lens.setTarget(mouseX, mouseY, true);
                } else {
                    if (animate) {
                        lens.orbit(screen.width, screen.height, zoom);
                    } else {
                        lens.setTarget(1000, 1000, true);
                    }
                }

                lens.copyPreviousRegion(sourceScreen, screen);        // Erase previous lens
                if (animate || mouseInside) {
                    lens.render(screen, sourceScreen); // Render it
                }
            }
            //Draw it
            offscreenImage.flush();
            g.drawImage(offscreenImage, 0, 0, null);

        }
    }

    /* Mouse tracking methods */
    @Override
    public final void mouseMoved(MouseEvent e) {

        super.mouseMoved(e);
        if (trackMouse) {
            mouseX = e.getX();
            mouseY = e.getY();
        }

    }

    @Override
    public final void mouseEntered(MouseEvent e) {

        super.mouseEntered(e);
        if (trackMouse) {
            mouseInside = true;
        }

    }

    @Override
    public final void mouseExited(MouseEvent e) {

        super.mouseExited(e);
        if (trackMouse) {
            mouseInside = false;

        }
    }

    /* The usual applet inititialization code  */
    @Override
    public final void init() {

        appletCode = 13214;
        super.init();
        screen = new Screen32(appletWidth, appletHeight);
        screen.fill(backgroundColor);
        colorModel = new DirectColorModel(32, 16711680, 65280, 255); //32-bit pixels, 8 bits per RGB component
        imageSource = new MemoryImageSource(screen.getWidth(), screen.getHeight(), colorModel, screen.getPixels(), 0, screen.getWidth());
        offscreenImage = createImage(imageSource); //Init the buffered drawing stuff
        param = getParameter(decodeString("\\M`{+")); //Get image name parameter
        Image image = getImage(getDocumentBase(), param);
        MediaTracker mt = new MediaTracker(this);  //Check that image exists and can be loaded
        mt.addImage(image, 0);
        try {
            mt.waitForAll();
        } catch (InterruptedException e) {
        }
        if (mt.isErrorAny()) {
            //Error loading image
            loadError = true;
            failedImage = param;
            initialized = true;
            return;
        } else {
            imageWidth = image.getWidth(this);
            imageHeight = image.getHeight(this);
        }

        int w = 100, h = 100, sx = 19, sy = 29, j;
        /* Get the lens parameters -- Default values will be used
         for any that are not specified */
        param = getParameter(decodeString("YEoo9\\Dut"));
        if (param != null) {
            w = Integer.parseInt(param);
        }
        param = getParameter(decodeString("YEoo&PIft:"));
        if (param != null) {
            h = Integer.parseInt(param);
        }
        param = getParameter(decodeString("FPdy*M"));
        if (param != null) {
            sx = Integer.parseInt(param);
        }
        param = getParameter(decodeString("FPdy*L"));
        if (param != null) {
            sy = Integer.parseInt(param);
        }
        speedX = sx;
        speedY = sy;
        speedX /= 1000;
        speedY /= 1000;
        param = getParameter(decodeString("OOnq"));
        if (param != null) {
            zoom = Integer.parseInt(param) / 100.0;
        }
        if (zoom < 0.05) {
            zoom = 0.05;
        }
        param = getParameter(decodeString("AR`\u007f%XOto+"));
        if (param != null) {
            j = Integer.parseInt(param);
            if (j == 0) {
                trackMouse = false;
            }
        }

        param = getParameter(decodeString("TNhq/AE"));
        if (param != null) {
            j = Integer.parseInt(param);
            if (j != 0) {
                animate = true;
            } else {
                animate = false;
            }
        }

        sourceScreen = new Screen32(imageWidth, imageHeight);
        lens = new Lens(w, h, speedX, speedY, backgroundColor);
        param = getParameter(decodeString("FTsy RTi"));
        if (param != null) {
            lens.strength = Integer.parseInt(param);
        }
        lens.buildLensMap();

        sourceScreen.loadImage(image);
        screen.copyFrom(sourceScreen);

        initialized = true;
        showStatus(" ");

    }

    /* Decodes an XOR-obfuscated string */
    private static String decodeString(String s) {

        char[] ca = s.toCharArray();
        int x = 0;
        do {
            ca[x] = (char) (ca[x] ^ (x % 5 == 0 ? 53 : (x % 5 == 1 ? 32 : (x % 5 == 2 ? 1 : (x % 5 == 3 ? 28 : 78)))));
            x++;
        } while (x < ca.length);
        return new String(ca);

    }
}
