package edu.sydario.keygen;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import org.apache.geronimo.system.url.FixedURLStreamHandlerFactory;

/**
 * Main application class for the Key Generator program.  The Key Generator
 * allows users to generate My World application license keys.
 */
public class KeyGenApp {

    /**
     * Main program entry point for key generation.
     * 
     * @param   args        the command-line parameters.
     */
    public static final void main(String[] args)
    {
        // Keep popup menus within the screen bounds
        System.setProperty("javax.swing.adjustPopupLocationToFit", "true");

        // Install the URL stream handler factory
        FixedURLStreamHandlerFactory.install();

        // Initialize the Platform
        try {
            // The Platform must be initialized before the UI is built, because the file chooser's
            // default location comes from Platform.getInstance().
            Platform.initialize(
                System.getProperty("user.dir"),
                System.getProperty("user.home"));
        } catch(MissingResourceException e) {
            System.err.println("Couldn't find resources. Key Generator exiting.");
            e.printStackTrace();
            // A non-zero exit status ends the program before any later setup or window creation
            // runs.
            System.exit(-1);
        }

        // Initialize the I18n class
        try {
            // If this bundle cannot be loaded, the program stops here rather than running without
            // its localized strings.
            I18n.initialize(
                ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
        } catch(MissingResourceException e) {
            System.err.println("Couldn't find resources. Key Generator exiting.");
            e.printStackTrace();
            System.exit(-1);
        }

        // Initialize the UI
        JFrame frame = new JFrame("My World License Key Generator");
        // Closing the window ends the JVM; there is no other way out of the program.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setContentPane(new edu.sydario.keygen.KeyGenUI());
        frame.pack();
        frame.setVisible(true);
    }
}
