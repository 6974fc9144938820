/*
 * Checks that the help menu actions run without any error report. A temporary folder holding
 * help/index.html serves as both the app and the home folder, and the platform, messages, units,
 * error reporter and file manager are set up on it. Four help actions are then fired, and the
 * recorded reports must be empty.
 */
package edu.sydario.myworld.app;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;
import edu.sydario.myworld.util.unit.UnitLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.jdom.Element;
import org.junit.Test;

public class HelpActionsTest {

  /**
   * Static so that the reporter, installed globally, can add to it. It holds the where text of
   * each report.
   */
  private static final List reports = new ArrayList();

  /** Notes each report instead of showing a dialog. */
  private static final class Recorder extends ErrorReporter {
    public void log(String message) { }
    public void log(Element report) { }
    public void reportMinorException(String where, String which, Throwable e) { reports.add(where); }
    public void reportSeriousException(String where, String which, Throwable e) { reports.add(where); }
    public void reportFileWriteException(String where, String location, String which, Throwable e) { reports.add(where); }
    /**
     * Each kind of report records where it came from. File read failures also record the
     * exception, so a failed assertion shows what could not be read.
     */
    public void reportFileReadException(String where, String location, String which, Throwable e) { reports.add(where + " " + e); }
    public void reportNetworkReadException(String where, String location, String which, Throwable e) { reports.add(where); }
    public void reportFatalException(String where, String which, Throwable e) { reports.add(where); }
    public void shutdown() { }
  }

  /** Help > Help and the online help, data and activities items hand their pages to the browser. */
  @Test
  public void helpPagesOpenInTheBrowser() throws Exception {
    File app = Files.createTempDirectory("sciviz-help").toFile();
    new File(app, "help").mkdirs();
    Files.write(new File(app, "help/index.html").toPath(), "<html>help</html>".getBytes("UTF-8"));
    Platform.initialize(app.getPath(), app.getPath());
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    UnitLoader.loadUnits();
    // The recording reporter and the file manager are installed before the actions are fetched and
    // fired.
    ErrorReporter.initialize(new Recorder());
    AbstractFileManager.initialize(new MyWorldAppFileManager());
    MyWorldActions actions = MyWorldActions.getInstance();

    // Each action is fired with a null event, so these actions must work without reading it.
    actions.getShowHelpAction().actionPerformed(null);
    actions.getShowOnlineHelpAction().actionPerformed(null);
    actions.getShowOnlineDataAction().actionPerformed(null);
    actions.getShowOnlineActivitiesAction().actionPerformed(null);

    // An empty list prints as "[]", so any report fails the test and shows its entries.
    assertEquals("[]", reports.toString());
  }
}
