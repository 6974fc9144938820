package edu.sydario.myworld.gui.importer;

import edu.sydario.myworld.util.I18n;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Answers the modal dialogs that the import code shows, as a user would. */
final class Dialogs {

    private Dialogs() {
    }

    static Component find(Container parent, Class type) {
        Component[] children = parent.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                return children[i];
            }
            if (children[i] instanceof Container && find((Container) children[i], type) != null) {
                return find((Container) children[i], type);
            }
        }
        return null;
    }

    /** Waits up to ten seconds for a component of that type in a window on screen. */
    static Component waitFor(Class type) throws InterruptedException {
        for (int tries = 0; tries < 100; tries++) {
            Thread.sleep(100);
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i].isShowing() && find(windows[i], type) != null) {
                    return find(windows[i], type);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Clicks, later on the event thread, the button in parent that shows the text of key. */
    static void press(final Container parent, final String key) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                press(parent, I18n.getString(key), null);
            }
        });
    }

    private static boolean press(Container parent, String text, Object unused) {
        Component[] children = parent.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof AbstractButton && text.equals(((AbstractButton) children[i]).getText())) {
                ((AbstractButton) children[i]).doClick();
                return true;
            }
            if (children[i] instanceof Container && press((Container) children[i], text, null)) {
                return true;
            }
        }
        return false;
    }

    /** Closes the next option pane with the value given, after running edit on the event thread. */
    static void answer(final Object value, final Runnable edit) throws Exception {
        final JOptionPane pane = (JOptionPane) waitFor(JOptionPane.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (edit != null) {
                    edit.run();
                }
                pane.setValue(value);
            }
        });
    }

    /** Types text into the next input dialog and presses OK. */
    static void type(final String text) throws Exception {
        final JOptionPane pane = (JOptionPane) waitFor(JOptionPane.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                pane.setInputValue(text);
                pane.setValue(new Integer(JOptionPane.OK_OPTION));
            }
        });
    }

    /** Picks the file in the next file chooser. */
    static void choose(final java.io.File file) throws Exception {
        final JFileChooser chooser = (JFileChooser) waitFor(JFileChooser.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
    }
}
