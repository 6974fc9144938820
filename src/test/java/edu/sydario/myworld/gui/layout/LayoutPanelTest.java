/*
 * Builds a LayoutPanel around a 400 by 300 cyan map component in a visible frame and exports it
 * twice through the export button's save dialog. The first export uses format index 1 for a PNG
 * and the second uses index 2 for a PDF. export clicks the button on the event thread and polls
 * the showing windows for a JFileChooser. It then picks the format in the chooser's accessory
 * combo box, sets the file, approves, and waits for the queued export. find performs every
 * component search.
 */
package edu.sydario.myworld.gui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.util.I18n;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The layout's export button, answered in its save dialog as a user would: format and file name. */
public class LayoutPanelTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        StartedSciViz.start();
    }

    /**
     * Depth-first; returns the first component of the given type, and when text is non-null it
     * also matches the label, casting to AbstractButton, so text may only be given with a button
     * type.
     */
    private static Component find(Container parent, Class type, String text) {
        Component[] children = parent.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i]) && (text == null || text.equals(((AbstractButton) children[i]).getText()))) {
                return children[i];
            }
            if (children[i] instanceof Container) {
                Component found = find((Container) children[i], type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the export button and answers the save dialog with the format at formatIndex. */
    private static File export(final LayoutPanel layout, final File file, final int formatIndex) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((AbstractButton) find(layout, AbstractButton.class, I18n.getString("layout.button.print"))).doClick();
            }
        });
        JFileChooser chooser = null;
        // Polls up to 100 times at 100 ms, about ten seconds; if nothing is found chooser stays
        // null and the next invokeAndWait fails with an InvocationTargetException wrapping a
        // NullPointerException.
        for (int tries = 0; chooser == null && tries < 100; tries++) {
            Thread.sleep(100);
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                // isShowing skips hidden windows, such as a chooser from the earlier export.
                if (windows[i].isShowing() && find(windows[i], JFileChooser.class, null) != null) {
                    chooser = (JFileChooser) find(windows[i], JFileChooser.class, null);
                }
            }
        }
        final JFileChooser dialog = chooser;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ((JComboBox) find(dialog.getAccessory(), JComboBox.class, null)).setSelectedIndex(formatIndex);
                dialog.setSelectedFile(file);
                dialog.approveSelection();
            }
        });
        // the export runs on the event thread once the dialog has closed
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        return file;
    }

    @Test
    public void layoutIsExportedAsPngAndPdf() throws Exception {
        // A one-element array lets the anonymous class hand back the panel it builds on the event
        // thread.
        final LayoutPanel[] layout = new LayoutPanel[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                MapComponent source = new MapComponent(new LayerViewList(new LayerList()));
                source.setSize(400, 300);
                source.setBackground(Color.CYAN);
                layout[0] = new LayoutPanel(source);
                JFrame frame = new JFrame();
                frame.getContentPane().add(layout[0]);
                // Packing and showing give the layout a size and make its button clickable.
                frame.pack();
                frame.setVisible(true);
            }
        });

        BufferedImage png = ImageIO.read(export(layout[0], new File(_folder.getRoot(), "page.png"), 1));
        // the map is drawn near the top left corner of the page
        assertEquals(Color.CYAN.getRGB(), png.getRGB(20, 20));
        // Wider than the 400-pixel map, so the page adds space around the map.
        assertTrue(png.getWidth() > 400);

        // The name is given without an extension; the PDF appears as page.pdf beside it, so the
        // sibling is read.
        byte[] pdf = Files.readAllBytes(export(layout[0], new File(_folder.getRoot(), "page"), 2).toPath().resolveSibling("page.pdf"));
        // Every PDF file begins with these four ASCII bytes.
        assertEquals("%PDF", new String(pdf, 0, 4, "US-ASCII"));
    }
}
