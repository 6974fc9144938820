/*
 * Runs main-window actions against the shared MyWorldPanel that MainMap makes visible. It covers
 * the notes window saving text into the project, the memory monitor's heap figure, and the welcome
 * window's first link. Windows are found with shown(), which polls for a showing component.
 * Dialogs are answered from this thread through MainMap.answer, while the click that raises them
 * is queued with invokeLater.
 */
package edu.sydario.myworld.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.DataLibraryList;
import edu.sydario.myworld.app.MyWorldActions;
import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.file.mapview.IncludedFileList;
import edu.sydario.myworld.util.I18n;

import java.awt.Component;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainWindowsTest {

  private static MyWorldPanel _panel;

  @BeforeClass
  public static void initialize() throws Exception {
    _panel = MainMap.panel();
  }

  /** The shown component of the given class in any window, waiting up to five seconds. */
  private static Component shown(Class type) throws Exception {
    // Up to 100 tries with a 50 ms sleep after each; returns the first match in the order
    // Window.getWindows() lists the windows.
    for (int i = 0; i < 100; i++, Thread.sleep(50))
      for (Window w : Window.getWindows())
        if (w.isShowing() && MainMap.find(w, type) != null)
          return MainMap.find(w, type);
    throw new AssertionError("no " + type);
  }

  /** Windows > notes: the typed text, saved into the project under a name, joins the map's files. */
  @Test
  public void notesWindowSavesIntoTheProject() throws Exception {
    SwingUtilities.invokeAndWait(() -> _panel.getShowNotesWindowAction().actionPerformed(null));
    final Component notes = shown(FileLinkUI.TextPanel.class);
    // Queued, not awaited: the save opens a modal name dialog that MainMap.answer must answer from
    // this thread.
    SwingUtilities.invokeLater(() -> {
      ((JTextArea) MainMap.find(notes, JTextArea.class)).setText("river gauge");
      MainMap.findButton(notes, I18n.getString("dialog.button.savetoproject")).doClick();
    });
    // Waits for the dialog, enters "gauge" and presses OK; the empty task after it waits for the
    // save to finish on the event thread.
    MainMap.answer("gauge");
    SwingUtilities.invokeAndWait(() -> { });
    IncludedFileList files = _panel.getModel().getFiles();
    // The saved file is the last included file; its name is the answer plus ".txt", and its
    // content is the typed text read as UTF-8.
    Path saved = Paths.get(files.get(files.size() - 1).getURL().toURI());
    assertEquals("gauge.txt", saved.getFileName().toString());
    assertEquals("river gauge", new String(Files.readAllBytes(saved), "UTF-8"));
  }

  /** Windows > memory: the monitor shows the heap now in use, in MB. */
  @Test
  public void memoryMonitorShowsTheHeap() throws Exception {
    SwingUtilities.invokeAndWait(() ->
        MyWorldActions.getInstance().getShowMemoryMonitorAction().actionPerformed(null));
    MemoryMonitorPanel monitor = (MemoryMonitorPanel) shown(MemoryMonitorPanel.class);
    // The component five places after the size caption is the label with the figure; for a text
    // such as "123MB", removing "MB" leaves 123 to parse.
    JLabel size = (JLabel) MainMap.findAfter(monitor, I18n.getString("memorymonitor.label.size"), 5);
    int shown = Integer.parseInt(size.getText().replace("MB", ""));
    // totalMemory is converted to whole megabytes (1048576 bytes each), with 64 MB of slack,
    // because the label and this reading are taken at different moments.
    assertEquals(Runtime.getRuntime().totalMemory() / 1048576, shown, 64);
  }

  /**
   * At the start, once the data is read, the welcome window shows the bundle's page; its
   * "#project" link opens Construct mode on the library of all map views and closes the window.
   */
  @Test
  public void welcomeWindowLinksToTheMapViews() throws Exception {
    // Starts from Analyze mode so that the switch to Construct mode caused by the link can be
    // seen.
    SwingUtilities.invokeAndWait(() -> _panel.setMode(MyWorldPanel.ANALYZE_MODE));
    // loadData runs on its own thread so that this thread can find the welcome window while
    // loading goes on.
    Thread start = new Thread(() -> SciViz.getInstance().loadData());
    start.start();
    final JEditorPane page = (JEditorPane) MainMap.find(shown(IntroPanel.class), JEditorPane.class);
    SwingUtilities.invokeAndWait(() -> {
      assertTrue(page.getText().contains("Welcome to SciViz"));
      // The iterator starts at the first A tag. Its href goes in as the event's description, with
      // a null URL, and an ACTIVATED event stands in for a click on the link.
      HTMLDocument.Iterator link = ((HTMLDocument) page.getDocument()).getIterator(HTML.Tag.A);
      String href = (String) link.getAttributes().getAttribute(HTML.Attribute.HREF);
      page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, null, href));
    });
    // Waits up to five seconds for loadData to end before checking the mode, the window and the
    // shown library.
    start.join(5000);
    assertEquals(MyWorldPanel.CONSTRUCT_MODE, _panel.getMode());
    assertFalse(page.isShowing());
    assertSame(DataLibraryList.getInstance().getAllMapViewsLibrary(),
        ((DataLibraryPanel) MainMap.find(_panel, DataLibraryPanel.class)).getDataLibrary());
  }
}
