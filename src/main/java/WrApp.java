import java.applet.Applet;
import java.awt.Color;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

/* Base of the applet: the frame loop, the drawing buffers and the mouse listening */
public class WrApp extends Applet implements Runnable, MouseListener, MouseMotionListener {

    static final int FRAME_TIME = 20;  // Milliseconds from the start of one frame to the next

    protected Thread runner;           // The frame loop; null once stopped
    protected long lastFrameTime;      // When update() last drew a frame
    protected boolean statusMode, loadError, initialized;
    protected Image offscreenImage;    // The image that update() draws
    protected int appletCode, appletWidth, appletHeight, backgroundColor;
    protected DirectColorModel colorModel;
    protected MemoryImageSource imageSource;
    protected String param, failedImage;  // The last parameter read, and the image that did not load

    /* Listens to the mouse, takes the size and the background colour */
    @Override
    public void init() {

        addMouseListener(this);
        addMouseMotionListener(this);
        appletWidth = getSize().width;
        appletHeight = getSize().height;
        // A value that is not hex makes parseInt throw out of init().
        param = getParameter("background");  // Hex RRGGBB, black when not given
        if (param != null) {
            backgroundColor = Integer.parseInt(param, 16);
        }
        // backgroundColor keeps its default 0 when the parameter is absent.
        setBackground(new Color(backgroundColor));

    }

    @Override
    public void start() {

        // Each start() makes a fresh thread. The loop in run() ends once runner no longer names
        // it.
        runner = new Thread(this);
        runner.start();

    }

    @Override
    public void stop() {

        // The loop sees this at its next check, at most one FRAME_TIME sleep later.
        runner = null;

    }

    /* The frame loop: asks for a frame once the last one is FRAME_TIME old */
    @Override
    public void run() {

        while (runner == Thread.currentThread()) {
            // With lastFrameTime 1000 and now 1015, this waits 5 ms. At zero or below, a frame is
            // due.
            long wait = lastFrameTime + FRAME_TIME - System.currentTimeMillis();
            if (wait <= 0) {
                // Until initialized is set, the loop only sleeps, FRAME_TIME at a time.
                if (initialized) {
                    repaint();
                }
                // If update() never moves lastFrameTime, a repaint is asked for every FRAME_TIME.
                wait = FRAME_TIME;
            }
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
            }
        }

    }

    /* Mouse methods -- the applet overrides those it needs */
    @Override
    public void mouseMoved(MouseEvent e) {

        // The status is set again on every move, so the failed name stays in view.
        if (loadError) {
            showStatus("Could not load " + failedImage);
        }

    }

    /**
     * These handlers are empty only to meet the listener interfaces.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }
}
