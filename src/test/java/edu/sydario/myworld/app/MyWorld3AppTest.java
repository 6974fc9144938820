/*
 * Runs the application end to end in temporary install folders. The first test calls
 * MyWorld3App.main in this JVM and polls the Swing thread until the main window shows the file
 * named on the command line as a layer. It then checks the data index, the menus and the mode
 * tabs. The second test starts QuitOnceStarted in a child JVM, which fires the Quit action once
 * the welcome dialog is showing, and checks the exit code and the preference files written to the
 * install.
 */
package edu.sydario.myworld.app;

import static org.junit.Assert.*;

import edu.sydario.myworld.app.window.MyWorldAppWindowManager;
import edu.sydario.myworld.gui.MyWorldPanel;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.junit.Test;

/**
 * Starts SciViz through MyWorld3App.main, as the README command does, in a fresh install whose
 * lib/jdom.jar is new (so its trial is current), with a data file in data/ and a file named on the
 * command line.
 */
public class MyWorld3AppTest {

    @Test
    public void mainOpensTheWindowWithMenusAndTabsIndexesDataAndOpensTheNamedFile() throws Exception {
        File app = freshInstall();
        new File(app, "data").mkdirs();
        // A 2 by 2 grid, header lines then rows, placed in data/ where the test expects start-up
        // to index it.
        Files.write(new File(app, "data/tiny.asc").toPath(),
                "ncols 2\nnrows 2\nxllcorner 0\nyllcorner 0\ncellsize 1\n1 2\n3 4\n".getBytes());
        File named = new File(app, "cities.csv");
        Files.write(named.toPath(), "name,latitude,longitude\nA,10,20\nB,-20,40\n".getBytes());
        // user.dir and user.home are set before main runs, one to this install and the other to an
        // empty folder.
        System.setProperty("user.dir", app.getPath());
        System.setProperty("user.home", Files.createTempDirectory("sciviz-home").toString());

        MyWorld3App.main(new String[] {named.getPath()});

        assertTrue(WindowManager.getInstance() instanceof MyWorldAppWindowManager);
        assertNotNull(SciViz.getInstance().getDataFileIndex().getFile("tiny.asc"));
        // One-element arrays let the Runnable, which can only capture effectively final locals,
        // hand its findings back to this thread.
        final MyWorldPanel[] panel = new MyWorldPanel[1];
        final JMenuBar[] menuBar = new JMenuBar[1];
        // Waits up to 20 s, checking every 200 ms, and reads the frames on the Swing thread inside
        // invokeAndWait. The loop ends once a showing frame holding a MyWorldPanel has at least
        // one layer.
        long end = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (Frame f : Frame.getFrames()) {
                        if (f.isShowing() && f instanceof JFrame
                                && ((JFrame)f).getContentPane() instanceof MyWorldPanel) {
                            panel[0] = (MyWorldPanel)((JFrame)f).getContentPane();
                            menuBar[0] = ((JFrame)f).getJMenuBar();
                        }
                    }
                }
            });
        } while ((panel[0] == null || panel[0].getModel().getLayers().getSize() == 0)
                 && System.currentTimeMillis() < end);

        assertNotNull(panel[0]);
        // The named CSV becomes layer 0, named after its file.
        assertEquals("cities.csv", panel[0].getModel().getLayers().getLayer(0).getName());
        String[] menus = {"menu.file", "menu.edit", "menu.map", "menu.layer", "menu.windows", "menu.help"};
        // There must be six menus in this order, each with its localized title and at least one
        // item.
        assertEquals(menus.length, menuBar[0].getMenuCount());
        for (int i = 0; i < menus.length; i++) {
            assertEquals(I18n.getString(menus[i]), menuBar[0].getMenu(i).getText());
            assertTrue(menuBar[0].getMenu(i).getItemCount() > 0);
        }
        // The first tabbed pane found depth-first in the panel must hold the four mode tabs in
        // order.
        JTabbedPane tabs = find(panel[0], JTabbedPane.class);
        String[] modes = {"application.mode.construct", "application.mode.customize",
                          "application.mode.analyze", "application.mode.edit"};
        assertEquals(modes.length, tabs.getTabCount());
        for (int i = 0; i < modes.length; i++) {
            assertEquals(I18n.getString(modes[i]), tabs.getTitleAt(i));
        }
    }

    /** Quitting, in a child JVM started in a fresh install as the README starts SciViz. */
    @Test
    public void quitWritesThePreferenceFilesAndExits() throws Exception {
        File app = freshInstall();
        // The child runs this test's JVM with the same class path. Its working directory is the
        // install and its home is a fresh folder, and its output goes to out.txt in the install.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + Files.createTempDirectory("sciviz-home"),
                "-cp", System.getProperty("java.class.path"), QuitOnceStarted.class.getName())
            .directory(app).redirectErrorStream(true).redirectOutput(new File(app, "out.txt")).start();
        try {
            // If the child has not exited within 60 s the test fails. destroyForcibly in the
            // finally block ends a hung child and also runs when the child has already exited.
            assertTrue("SciViz did not exit", p.waitFor(60, TimeUnit.SECONDS));
        } finally {
            p.destroyForcibly();
        }
        // After Quit, the test expects exit code 0, the four preference files, and non-empty color
        // scheme and projection folders.
        assertEquals(0, p.exitValue());
        for (String name : new String[] {"preferences.xml", "bookmarks.htm", "categories.txt", "defaultlib.txt"}) {
            assertTrue(name, new File(app, "preferences/" + name).isFile());
        }
        assertTrue(new File(app, "preferences/colorschemes").list().length > 0);
        assertTrue(new File(app, "preferences/projections").list().length > 0);
    }

    /** Starts SciViz and chooses Quit once the welcome window, shown last at a first start, is up. */
    public static final class QuitOnceStarted {
        public static void main(String[] args) throws Exception {
            // The watcher thread starts before main, so it polls while start-up runs. It checks
            // every 100 ms and returns without quitting if it is interrupted.
            new Thread() {
                public void run() {
                    while (!welcomeShowing()) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // The Quit action is fired on the Swing thread with a null event.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            MyWorldActions.getInstance().getQuitAction().actionPerformed(null);
                        }
                    });
                }
            }.start();
            MyWorld3App.main(args);
        }

        private static boolean welcomeShowing() {
            // Looks for a showing dialog whose title is the localized welcome title.
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing()
                        && I18n.getString("application.intro.title").equals(((Dialog)w).getTitle())) {
                    return true;
                }
            }
            return false;
        }
    }

    /** An app folder whose lib/jdom.jar, which dates the trial, is made now. */
    private static File freshInstall() throws Exception {
        File app = Files.createTempDirectory("sciviz-app").toFile();
        new File(app, "lib").mkdirs();
        // Copies the jar holding org.jdom.Element, found through its code source, to lib/jdom.jar,
        // so the copy is a newly made file.
        Files.copy(Paths.get(Element.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                   new File(app, "lib/jdom.jar").toPath());
        return app;
    }

    /**
     * A depth-first search that returns the first component of the given type, or null if there is
     * none.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container)child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
