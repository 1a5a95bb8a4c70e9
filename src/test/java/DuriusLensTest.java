/*
 * Drives the lens applet headlessly and checks the frames it draws against a generated picture.
 * start() fills the picture, saves it as a PNG in a temporary folder and hands the applet a proxy
 * host that serves parameters, that folder as its base, images and the status line, then runs
 * init() and start(). frame() renders one frame onto a fresh image through update(), and mouse()
 * feeds synthetic events, so tests alternate mouse() and frame() calls and compare pixels with the
 * picture.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/* Runs the applet as its host does, on a picture whose every pixel has its own colour */
public class DuriusLensTest {

    /**
     * Used as the applet size, the default picture size and the span that pixels() reads.
     */
    static final int W = 200, H = 160;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    BufferedImage picture = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
    DuriusLens applet = new DuriusLens();
    /**
     * Written by the proxy's showStatus; stays null until the applet reports something.
     */
    String status;  // The status line

    /* Plays the host: the parameters, a document base holding the picture, the status line */
    void start(String... params) throws Exception {

        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // Red holds x and green holds y, both below 256 here, so each pixel is distinct:
                // (3, 2) becomes 0x030240, which lets a test tell exactly which source pixel a
                // frame shows.
                picture.setRGB(x, y, x << 16 | y << 8 | 0x40);
            }
        }
        // Fills and saves whatever picture holds at call time, so a test that swaps in another
        // picture must do so before start().
        ImageIO.write(picture, "png", folder.newFile("picture.png"));
        URL base = folder.getRoot().toURI().toURL();
        Map<String, String> map = new HashMap<>();
        map.put("image", "picture.png");
        // Extra arguments come as name, value pairs and are put after the default, so an "image"
        // pair replaces picture.png.
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        Class<?>[] types = {AppletStub.class, AppletContext.class};
        // One proxy implements both interfaces and returns itself as the context, so showStatus
        // calls from the applet arrive in this same handler.
        applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), types, (host, m, a) -> {
            switch (m.getName()) {
                case "getParameter":
                    return map.get(a[0]);
                case "getDocumentBase":
                case "getCodeBase":
                    return base;
                case "getAppletContext":
                    return host;
                case "getImage":
                    return Toolkit.getDefaultToolkit().createImage((URL) a[0]);
                case "showStatus":
                    status = (String) a[0];
                    return null;
                default:
                    return null;
            }
        }));
        // The size is set before init() because init() reads getSize() for the buffer dimensions.
        applet.setSize(W, H);
        applet.init();
        applet.start();

    }

    BufferedImage frame() {

        BufferedImage f = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        // Calling update() directly draws one frame on demand, independent of the frame loop's
        // timing.
        applet.update(f.getGraphics());
        return f;

    }

    void mouse(int id, int x, int y) {
        // dispatchEvent routes the event through AWT's own handling to the registered mouse
        // listeners.
        applet.dispatchEvent(new MouseEvent(applet, id, System.currentTimeMillis(), 0, x, y, 0, false));
    }

    static int[] pixels(BufferedImage image) {
        return image.getRGB(0, 0, W, H, null, 0, W);
    }

    /* At full strength a lens 60 wide shows the picture under its centre, and 10 pixels right of it the picture 3 right */
    void assertLensAt(BufferedImage f, int cx, int cy) {

        assertEquals(picture.getRGB(cx, cy), f.getRGB(cx, cy));
        // Skips the offset check where the lens centre sits within 10 pixels of the right edge, as
        // at the corner W - 1.
        if (cx + 10 < W) {
            assertEquals(picture.getRGB(cx + 3, cy), f.getRGB(cx + 10, cy));
        }

    }

    /* The lens orbits the applet; the frame differs from the picture only inside it */
    @Test
    public void lensMovesOnItsOwn() throws Exception {

        start("lenswidth", "60", "lensheight", "40", "speedx", "300", "speedy", "200", "zoom", "50", "strength", "4096");
        double phaseX = 0, phaseY = 0;
        for (int n = 0; n < 6; n++) {
            BufferedImage f = frame();
            // Each frame() call is expected to advance the phases by 0.3 and 0.2: the first frame
            // puts the centre at (114, 87), from sin(0.3) * 50 + 100 and sin(0.2) * 40 + 80, cast
            // down.
            phaseX += 0.3;
            phaseY += 0.2;
            int cx = (int) (Math.sin(phaseX) * 50 + W / 2), cy = (int) (Math.sin(phaseY) * 40 + H / 2);
            assertLensAt(f, cx, cy);
            for (int y = 0; y < H; y++) {
                for (int x = 0; x < W; x++) {
                    // The lens box is half-open, 60 by 40 around the centre: x from cx - 30 up to
                    // but not including cx + 30.
                    boolean inLens = x >= cx - 30 && x < cx + 30 && y >= cy - 20 && y < cy + 20;
                    assertTrue(x + "," + y, inLens || f.getRGB(x, y) == picture.getRGB(x, y));
                }
            }
        }

    }

    /* The lens follows the pointer, to the corners; once it leaves, the picture shows undistorted */
    @Test
    public void lensFollowsTheMouse() throws Exception {

        start("animate", "0", "lenswidth", "60", "lensheight", "40", "strength", "4096");
        mouse(MouseEvent.MOUSE_ENTERED, 0, 0);
        // The last two points are corners, where most of the lens lies outside the applet.
        for (int[] p : new int[][]{{60, 50}, {W - 1, H - 1}, {0, 0}}) {
            mouse(MouseEvent.MOUSE_MOVED, p[0], p[1]);
            assertLensAt(frame(), p[0], p[1]);
        }
        mouse(MouseEvent.MOUSE_EXITED, 0, 0);
        assertArrayEquals(pixels(picture), pixels(frame()));

    }

    /* A picture smaller than the applet keeps the top-left corner, the background the rest, once the lens has crossed its edge */
    @Test
    public void smallerPictureStaysInItsCorner() throws Exception {

        picture = new BufferedImage(W - 50, H - 40, BufferedImage.TYPE_INT_RGB);
        start("animate", "0", "background", "336699");
        mouse(MouseEvent.MOUSE_ENTERED, 0, 0);
        mouse(MouseEvent.MOUSE_MOVED, W - 50, H - 40);
        frame();
        mouse(MouseEvent.MOUSE_EXITED, 0, 0);
        BufferedImage f = frame();
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // getRGB reports opaque alpha, hence 0xFF on the background colour; the 150 by 120
                // picture covers only the top-left region.
                assertEquals(x + "," + y, x < W - 50 && y < H - 40 ? picture.getRGB(x, y) : 0xFF336699, f.getRGB(x, y));
            }
        }

    }

    @Test
    public void pointerIgnoredWithoutTrackMouse() throws Exception {

        start("animate", "0", "trackmouse", "0");
        mouse(MouseEvent.MOUSE_ENTERED, 0, 0);
        mouse(MouseEvent.MOUSE_MOVED, 60, 50);
        assertArrayEquals(pixels(picture), pixels(frame()));

    }

    @Test
    public void missingPictureShowsBackgroundAndItsName() throws Exception {

        start("image", "missing.png", "background", "336699");
        for (int p : pixels(frame())) {
            assertEquals(0xFF336699, p);
        }
        mouse(MouseEvent.MOUSE_MOVED, 10, 10);
        assertTrue(status, status.contains("missing.png"));

    }

    /* In a window the frame loop has AWT draw frame after frame, until stop() ends it */
    @Test
    public void stopEndsTheFrameLoop() throws Exception {

        start();
        Frame window = new Frame();
        window.add(applet);
        window.setSize(W + 50, H + 50);
        window.setVisible(true);
        long first = 0, deadline = System.currentTimeMillis() + 5000;
        // Waits up to five seconds for lastFrameTime to be set once and then change again, which
        // proves two frames were drawn.
        while ((first == 0 || applet.lastFrameTime == first) && System.currentTimeMillis() < deadline) {
            first = first == 0 ? applet.lastFrameTime : first;
            Thread.sleep(5);
        }
        assertTrue("two frames drawn", first != 0 && applet.lastFrameTime != first);
        // The thread is kept before stop() because stop() sets runner to null; the loop then ends
        // after its current sleep, well within the one-second join.
        Thread loop = applet.runner;
        applet.stop();
        loop.join(1000);
        assertFalse(loop.isAlive());
        window.dispose();

    }
}
