/*
 * Opens linked files. Image and text locations are shown in application frames, and every other
 * location is passed to BrowserLauncher. The URL and URI overloads encode their string form and
 * pass it to open(String), which chooses a handler by file suffix. openImage and openText keep one
 * frame per location in static maps, so opening a location again selects the frame already open,
 * and an observer removes the entry when that frame closes. TextPanel lets the user save the shown
 * text either to a chosen file or, through a temporary file, together with the map.
 */
package edu.sydario.myworld.gui;

import static edu.sydario.myworld.util.I18n.getString;

import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.StringUtils;
import edu.sydario.myworld.util.gui.SimpleComponent;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.OpaqueFrameObserver;
import edu.sydario.myworld.util.window.WindowManager;
import edu.stanford.ejalbert.BrowserLauncher;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;

public final class FileLinkUI {

    /**
     * The image sits in a label inside a scroll pane, so it can be scrolled when larger than the
     * frame.
     */
    public static final class ImagePanel extends SimpleComponent {
        public ImagePanel(ImageIcon image) {
            add(new JScrollPane(new JLabel(image)));
        }
    }

    /**
     * Wrapped text area above two save buttons. The panel itself listens to both buttons and tells
     * them apart by event source.
     */
    public static final class TextPanel extends JPanel
        implements ActionListener {

        private JTextArea _textArea;
        private JButton _saveToFileButton, _saveToProjectButton;

        public TextPanel(String text) {
            super();
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            // 20 rows by 60 columns sets the preferred size of the text area.
            _textArea = new JTextArea(20, 60);
            _textArea.setMargin(new Insets(2, 4, 2, 4));
            _textArea.setLineWrap(true);
            _textArea.setWrapStyleWord(true);
            _textArea.setText(text);
            JScrollPane textPane = new JScrollPane(_textArea);

            Box buttonPanel = new Box(BoxLayout.X_AXIS);
            _saveToFileButton = new JButton(getString(
                "text.button.savetofile"));
            _saveToFileButton.addActionListener(this);
            ComponentUtils.reduceFontsize(_saveToFileButton);
            _saveToProjectButton = new JButton(getString(
                "dialog.button.savetoproject"));
            _saveToProjectButton.addActionListener(this);
            ComponentUtils.reduceFontsize(_saveToProjectButton);
            buttonPanel.add(Box.createRigidArea(new Dimension(3, 0)));
            // The glue pushes both buttons to the right edge, with 3-pixel gaps.
            buttonPanel.add(Box.createHorizontalGlue());
            buttonPanel.add(_saveToFileButton);
            buttonPanel.add(Box.createRigidArea(new Dimension(3, 0)));
            buttonPanel.add(_saveToProjectButton);
            buttonPanel.add(Box.createRigidArea(new Dimension(3, 0)));
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));

            add(textPane);
            add(buttonPanel);
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == _saveToFileButton) {
                // A null file means the user cancelled, and nothing is written.
                File file = AbstractFileManager.getInstance().getNewFile(
                    getString("text.dialog.savetofile.title"),
                    getString("dialog.save.untitledfilename"),
                    "txt");
                if (file != null) {
                    try {
                        // Writes the area's current text, so any edits the user made are saved
                        // too.
                        FileUtils.writeAll(_textArea.getText(),
                            new BufferedWriter(new FileWriter(file)));
                    } catch (IOException ioe) {
                        ErrorReporter.getInstance().
                            reportFileWriteException(getString(
                                "error.action.writing.text"), file, ioe);
                    }
                }

            } else if (e.getSource() == _saveToProjectButton) {
                // Asks for a file name, with the untitled name as default. A null result means the
                // dialog was cancelled.
                String filename = (String)WindowManager.getInstance().
                    showInputDialog(
                        getString("dialog.save.label.filename"),
                        getString("text.dialog.saveinproject.title"),
                        JOptionPane.PLAIN_MESSAGE,
                        null,
                        null,
                        getString("dialog.save.untitledfilename")
                    );
                if (filename != null) {
                    // Example: "notes" becomes "notes.txt", while "notes.txt" is kept as it is.
                    if (!FileUtils.hasFileExtension(filename, "txt")) {
                        filename += ".txt";
                    }

                    File tempFile = null;
                    try {
                        // Writes the text to a file with the chosen name inside a new temporary
                        // directory, then passes that file's URL to the window manager to save
                        // with the map.
                        tempFile = new File(
                            FileUtils.createTempDirectory("text"), filename);
                        FileUtils.writeAll(_textArea.getText(),
                            new BufferedWriter(new FileWriter(tempFile)));
                        ((MyWorldWindowManager)WindowManager.getInstance()).
                            saveFileWithMap(tempFile.toURL());
                    } catch (IOException ioe) {
                        ErrorReporter.getInstance().
                            reportFileWriteException(getString(
                                "error.action.writing.text"), tempFile, ioe);
                    }
                }
            }
        }
    }

    /**
     * Keyed by location string. Each holds the open frame for that location and loses it when the
     * frame closes.
     */
    private static final Map IMAGE_FRAMES = new HashMap();
    private static final Map TEXT_FRAMES = new HashMap();

    /**
     * Opens a hyperlink target in the browser. When the event has no URL, the description is
     * resolved against the application folder URI. If that gives a malformed URL, the stack trace
     * is printed and nothing opens.
     */
    public static void openExternal(HyperlinkEvent e) {
        URL url = e.getURL();
        if (url == null) {
            try {
                url = Platform.getInstance().getApplicationFolderURI().
                    resolve(e.getDescription()).toURL();
            } catch (MalformedURLException murle) {
                murle.printStackTrace();
            }
        }
        if (url != null) {
            try {
                BrowserLauncher.openURL(url.toString());
            } catch (Exception ioe) {
                // A launch failure is shown as an information dialog that includes the URL.
                WindowManager.getInstance().showMessageDialog(getString(
                    "application.dialog.urlerror.message", url),
                    getString("application.dialog.urlerror.title"),
                    JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    public static void open(final URL url, String title, Component parent) {
        // The location is the encoded string, so frames are found again only when the same encoded
        // form is passed in.
        open(StringUtils.encodeURL(url.toString()), title, parent);
    }

    public static void open(final URI uri, String title, Component parent) {
        open(StringUtils.encodeURL(uri.toString()), title, parent);
    }

    /**
     * Chooses a handler by case-insensitive suffix. For example, "map.PNG" opens as an image and
     * "readme.txt" as text. Other locations go to the browser, and a launch failure is reported as
     * a read error.
     */
    public static void open(final String location, String title,
                            Component parent) {
        // Handle images and text here, the rest externally
        if (StringUtils.endsWithIgnoreCase(location, ".jpg") ||
            StringUtils.endsWithIgnoreCase(location, ".jpeg") ||
            StringUtils.endsWithIgnoreCase(location, ".gif") ||
            StringUtils.endsWithIgnoreCase(location, ".png")) {
            openImage(location, title, parent);

        } else if (StringUtils.endsWithIgnoreCase(location, ".txt")) {
            openText(location, title, parent);

        } else {
            try {
                BrowserLauncher.openURL(location);
            } catch (Exception ioe) {
                ErrorReporter.getInstance().
                    reportFileReadException(getString(
                        "error.action.reading.link"), location, ioe);
            }
        }
    }

    protected static void openImage(final String location, String title,
                                    Component parent) {
        // A frame is built only when none is recorded for this location. Otherwise the existing
        // frame is just selected.
        OpaqueFrame frame = (OpaqueFrame)IMAGE_FRAMES.get(location);
        if (frame == null) {
            try {
                WindowManager.getInstance().useWaitCursor();

                ImagePanel panel = null;
                ImageIcon image = null;
                try {
                    image = new ImageIcon(new URL(location));
                    // ImageIcon does not throw when loading fails, so an ERRORED load status is
                    // turned into an exception and reported like the other failures.
                    if (image.getImageLoadStatus() == MediaTracker.ERRORED) {
                        throw new FileNotFoundException(location);
                    }

                } catch (Exception e) {
                    Toolkit.getDefaultToolkit().beep();
                    ErrorReporter.getInstance().reportFileReadException(
                        getString("error.action.reading.image"), location, e);
                    // Returning inside the outer try still runs its finally block, so the cursor
                    // is restored. No frame is created or recorded.
                    return;
                }
                panel = new ImagePanel(image);

                frame = WindowManager.getInstance().createFrame(panel,
                    title, true, true);
                frame.addObserver(new OpaqueFrameObserver() {
                    public boolean allowFrameClosing(OpaqueFrame frame) {
                        return true;
                    }
                    public void notifyFrameClosed(OpaqueFrame frame) {
                        // Removes the entry under the captured location once the frame closes, so
                        // the next open builds a new frame.
                        IMAGE_FRAMES.remove(location);
                    }
                });
                WindowManager.getInstance().showFrame(frame,
                    WindowManager.getInstance().getFrameAncestor(parent));
                IMAGE_FRAMES.put(location, frame);

            } finally {
                WindowManager.getInstance().restoreCursor();
            }
        }

        // Runs both for a frame just created and for one found in the map.
        frame.select();
    }

    protected static void openText(final String location, String title,
                                   Component parent) {
        // Same lookup, creation and clean-up pattern as openImage, keyed in TEXT_FRAMES.
        OpaqueFrame frame = (OpaqueFrame)TEXT_FRAMES.get(location);
        if (frame == null) {
            try {
                WindowManager.getInstance().useWaitCursor();

                TextPanel panel = null;
                String text = null;
                try {
                    // The whole stream is read into a string before the panel is built. Any
                    // failure beeps, is reported, and returns without creating a frame.
                    Reader in = FileUtils.createReader(
                        new URL(location).openStream());
                    text = FileUtils.readAll(in);

                } catch (Exception e) {
                    Toolkit.getDefaultToolkit().beep();
                    ErrorReporter.getInstance().reportFileReadException(
                        getString("error.action.reading.text"), location, e);
                    return;
                }
                panel = new TextPanel(text);

                frame = WindowManager.getInstance().createFrame(panel,
                    title, true, true);
                frame.addObserver(new OpaqueFrameObserver() {
                    public boolean allowFrameClosing(OpaqueFrame frame) {
                        return true;
                    }
                    public void notifyFrameClosed(OpaqueFrame frame) {
                        TEXT_FRAMES.remove(location);
                    }
                });
                WindowManager.getInstance().showFrame(frame,
                    WindowManager.getInstance().getFrameAncestor(parent));
                // Recorded only after the frame has been shown, so a failure while creating the
                // frame leaves no entry behind.
                TEXT_FRAMES.put(location, frame);

            } finally {
                WindowManager.getInstance().restoreCursor();
            }
        }

        frame.select();
    }

}
