package edu.sydario.keygen;

import static org.junit.Assert.*;

import edu.sydario.myworld.app.LicenseKey;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

/** Starts the key generator from its main and uses its two buttons as a user does. */
public class KeyGenAppTest {

    @Test
    public void generatedKeysAreAcceptedByLicenseKey() throws Exception {
        KeyGenApp.main(new String[0]);
        final KeyGenUI ui = onEdt(new Callable<KeyGenUI>() {
            public KeyGenUI call() {
                for (Frame f : Frame.getFrames()) {
                    if (f.isShowing() && ((JFrame)f).getContentPane() instanceof KeyGenUI) {
                        return (KeyGenUI)((JFrame)f).getContentPane();
                    }
                }
                return null;
            }
        });
        String key = onEdt(new Callable<String>() {
            public String call() {
                button(ui, "Trial").doClick();
                button(ui, "Fixed Duration").doClick();
                button(ui, "Generate Key").doClick();
                // the key field is the last text field, below the duration editor's
                List<JTextField> fields = new ArrayList<JTextField>();
                collect(ui, JTextField.class, fields);
                return fields.get(fields.size() - 1).getText();
            }
        });
        LicenseKey decoded = LicenseKey.decode(key);
        assertSame(LicenseKey.TRIAL, decoded.getLicenseType());
        assertTrue(decoded instanceof LicenseKey.FixedDuration);
        assertEquals(45, decoded.getDaysUntilExpiration(new java.util.Date()));

        // Generate Multiple Keys To File: the count is asked for, then the file
        final File out = new File(Files.createTempDirectory("keys").toFile(), "keys.txt");
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button(ui, "Generate Multiple Keys To File...").doClick();
            }
        });
        final JOptionPane pane = waitForDialog(JOptionPane.class);
        onEdt(new Callable<Object>() {
            public Object call() {
                find(pane, JTextField.class).setText("3");
                button(pane, UIManager.getString("OptionPane.okButtonText")).doClick();
                return null;
            }
        });
        final JFileChooser chooser = waitForDialog(JFileChooser.class);
        onEdt(new Callable<Object>() {
            public Object call() {
                chooser.setSelectedFile(out);
                chooser.approveSelection();
                return null;
            }
        });
        onEdt(new Callable<Object>() {
            public Object call() {
                return null;
            }
        });
        List<String> keys = Files.readAllLines(out.toPath());
        assertEquals(3, keys.size());
        for (String k : keys) {
            assertSame(LicenseKey.TRIAL, LicenseKey.decode(k).getLicenseType());
        }
    }

    private static <T> T onEdt(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<T>(c);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    private static <T extends Component> T waitForDialog(final Class<T> type) throws Exception {
        for (int i = 0; i < 100; i++) {
            T found = onEdt(new Callable<T>() {
                public T call() {
                    for (Window w : Window.getWindows()) {
                        T c = w.isShowing() ? find(w, type) : null;
                        if (c != null) {
                            return c;
                        }
                    }
                    return null;
                }
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog with a " + type.getSimpleName());
    }

    private static AbstractButton button(Container c, final String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton)child).getText())) {
                return (AbstractButton)child;
            }
            if (child instanceof Container) {
                AbstractButton b = button((Container)child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static <T> T find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(c, type, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T> void collect(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                collect((Container)child, type, found);
            }
        }
    }
}
