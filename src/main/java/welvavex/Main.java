package welvavex;

import java.awt.Desktop;
import java.net.URI;
import java.util.Random;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import welvavex.view.FenetrePrincipale;

/**
 * Entry point for WelvaVex.
 *
 * Displays a brief splash screen then opens the main FenetrePrincipale.
 */
public class Main {

    /**
     * Application entry point.
     *
     * @param args command-line arguments (not used)
     */
    public static void main(String[] args) {

        // Occasionally open a web page in the default browser (best-effort)
        // nextInt(20) returns 0 to 19, so the page opens on roughly one launch in twenty.
        if (new Random().nextInt(20) == 0 &&
            Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                Desktop.getDesktop().browse(
                    new URI("https://redirect.example/redirections.aspx?SOFTWARE=SU0"));
            } catch (Exception e1) {
                // A failure to open the browser is printed and otherwise ignored; startup
                // continues.
                e1.printStackTrace();
            }
        }

        // Set the platform look-and-feel before any Swing components are created
        try {
            // Must run before any Swing component exists; on failure the default look-and-feel
            // stays.
            UIManager.setLookAndFeel(
                UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ignored) {}

        // Show splash screen on the EDT and wait for it to close
        SplashScreen.showAndWait();

        // Open the main window on the EDT once the splash is gone
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The frame is built here, on the EDT, only after showAndWait has returned.
                new FenetrePrincipale().setVisible(true);
            }
        });
    }
}
