package welvavex;

import java.awt.Dimension;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Brief splash screen displayed on startup.
 *
 * Shows the image at /Images/splashimage.gif for DURATION_MS milliseconds,
 * then closes it. Call showAndWait() from the main thread
 * before the main window is constructed.
 */
public class SplashScreen extends JWindow {

    /** How long to display the splash before it is hidden, in milliseconds. */
    private static final int DURATION_MS = 3000;

    private SplashScreen() {
        URL imgUrl = getClass().getResource("/Images/splashimage.gif");
        // With no image the window is left unsized, so its width stays 0 and showAndWait never
        // makes it visible.
        if (imgUrl == null) return;

        ImageIcon icon  = new ImageIcon(imgUrl);
        JLabel    label = new JLabel(icon);
        label.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));

        setContentPane(label);
        pack();
        setLocationRelativeTo(null);
        setAlwaysOnTop(true);
    }

    /**
     * Shows the splash screen on the EDT, blocks the calling thread for
     * DURATION_MS milliseconds, then hides and disposes the splash.
     *
     * Safe to call from the main thread before any other window is opened.
     */
    public static void showAndWait() {
        // -- Create and show splash on the EDT; hand the reference back --------
        final SplashScreen[] ref = new SplashScreen[1];
        // invokeAndWait blocks until the EDT has built the window, so ref[0] is set before the
        // sleep below.
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    ref[0] = new SplashScreen();
                    // A zero width means the image was missing; the empty window is not shown.
                    if (ref[0].getWidth() > 0) {
                        ref[0].setVisible(true);
                    }
                }
            });
        } catch (Exception ex) {
            // If construction failed, return before the dispose step, which would otherwise act on
            // a null ref[0].
            return; // silently skip the splash if it could not be created
        }

        // -- Block this thread (main) for the configured display duration -----
        try {
            // An interrupt ends the wait early but the splash is still closed below.
            Thread.sleep(DURATION_MS);
        } catch (InterruptedException ignored) {}

        // -- Hide and dispose the splash on the EDT ----------------------------
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Runs even when the splash was never shown; hiding and disposing a hidden window
                // is harmless.
                ref[0].setVisible(false);
                ref[0].dispose();
            }
        });

        // Brief pause to allow the EDT to process the close request before
        // the caller opens the next window.
        try { Thread.sleep(80); } catch (InterruptedException ignored) {}
    }
}
