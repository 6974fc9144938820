package edu.sydario.myworld.app;

import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.UnitLoader;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.varia.NullAppender;
import org.jdom.Element;

/**
 * Starts SciViz once, for the tests whose code reads the running program (its preferences, its
 * window manager, a map). It is set up as MyWorld3App sets it up, from a fresh install in a
 * temporary folder: the program dates an install by its lib/jdom.jar, and the licence check runs
 * in SciViz.startup as at a first start.
 */
public final class StartedSciViz {

  private StartedSciViz() {
  }

  public static synchronized void start() throws Exception {
    if (SciViz.getInstance() != null) {
      return;
    }
    File app = Files.createTempDirectory("sciviz-app").toFile();
    File lib = new File(app, "lib");
    lib.mkdirs();
    Files.copy(Paths.get(Element.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
               new File(lib, "jdom.jar").toPath());
    File home = Files.createTempDirectory("sciviz-home").toFile();

    Platform.initialize(app.getPath(), home.getPath());
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    UnitLoader.loadUnits();
    BasicConfigurator.configure(new NullAppender());
    if (!ErrorReporter.isInitialized()) {
      ErrorReporter.initialize(new MyWorldAppErrorReporter());
    }
    if (!AbstractFileManager.isInitialized()) {
      AbstractFileManager.initialize(new MyWorldAppFileManager());
    }
    SciViz.startup(MyWorld3App.classForName("edu.sydario.myworld.app.window.MyWorldAppWindowManager"));
    // Its windows are hidden, so that nothing on screen redraws lists that later tests change.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
          windows[i].setVisible(false);
        }
      }
    });
  }
}
