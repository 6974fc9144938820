package edu.sydario.myworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.app.MyWorldAppFileManager;
import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.app.SciVizPreferences;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.gui.DataLibraryEditorPanel;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.Platform;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataLibraryTest {

  private static File dataFolder;

  /** SciViz starts on an install whose data folder holds a layer and a library naming it. */
  @BeforeClass
  public static void initialize() throws Exception {
    File app = Files.createTempDirectory("sciviz-seeded").toFile();
    dataFolder = new File(app, "data");
    dataFolder.mkdirs();
    csv(new File(dataFolder, "rivers.csv"));
    Files.write(new File(dataFolder, "trips.dlb").toPath(),
        "<DataLibrary name=\"Trips\" listMode=\"0\"><file>rivers.csv</file></DataLibrary>".getBytes("UTF-8"));
    File extra = Files.createTempDirectory("extra").toFile();
    csv(new File(extra, "lakes.csv"));
    Platform.initialize(app.getPath(), app.getPath());
    I18n.initialize(ResourceBundle.getBundle("edu.sydario.myworld.app.SciViz"));
    // preferences naming an additional folder to index, without the welcome window
    SciVizPreferences p = new SciVizPreferences();
    new File(app, "preferences").mkdirs();
    Writer out = new FileWriter(new File(app, "preferences/" + SciViz.PREFERENCES_FILE_NAME));
    new SciVizPreferences(p.getLookAndFeelClassName(), p.getDefaultProjection(), p.getMapBackgroundColor(),
        p.getMeasurementUnits(), false, p.getThreddsPrefs(), new File[] {extra}, true, p.getMemorySize(),
        p.getArcIMSServers(), p.getWMSServers(), false, false, null, false).write(out);
    out.close();
    AbstractFileManager.initialize(new MyWorldAppFileManager());
    StartedSciViz.start();
    SciViz.getInstance().loadData();
    SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
  }

  private static File csv(File f) throws Exception {
    Files.write(f.toPath(), "Lat,Lon,Name\n20,10,a\n21,11,b\n".getBytes("UTF-8"));
    return f;
  }

  private static DataLibrary library(String name) {
    DataLibraryList list = DataLibraryList.getInstance();
    for (int i = 0; i < list.getSize(); i++)
      if (((DataLibrary)list.getElementAt(i)).getName().equals(name)) return (DataLibrary)list.getElementAt(i);
    return null;
  }

  private static void find(Container c, Class type, List found) {
    Component[] kids = c.getComponents();
    for (int i = 0; i < kids.length; i++) {
      if (type.isInstance(kids[i]) && !(kids[i] instanceof BasicArrowButton)) found.add(kids[i]);
      if (kids[i] instanceof Container) find((Container)kids[i], type, found);
    }
  }

  /** At start the data folder is indexed, its libraries read, and "all data files" built. */
  @Test
  public void startupIndexesTheDataFolder() {
    DataLibrary all = DataLibraryList.getInstance().getAllDataFilesLibrary();
    assertTrue(all.containsFile(SciViz.getInstance().getDataFileIndex().getFile("rivers.csv")));
    assertTrue(all.containsFile(SciViz.getInstance().getDataFileIndex().getFile("lakes.csv")));
    DataLibrary trips = library("Trips");
    assertNotNull(trips);
    assertEquals(1, trips.getSize());
    assertNotNull(DataLibraryList.getInstance().getAllMapViewsLibrary());
  }

  /** File > Index Folder: every data file of the folder becomes a library named after it. */
  @Test
  public void indexedFolderBecomesALibrary() throws Exception {
    File folder = Files.createTempDirectory("survey").toFile();
    csv(new File(folder, "wells.csv"));
    new File(folder, "sub").mkdir();
    csv(new File(folder, "sub/springs.csv"));
    DataFileIndex index = new DataFileIndex();
    index.index(folder);
    SciViz.getInstance().getDataFileIndex().add(index);
    DataLibraryList.getInstance().add(new DataLibrary(folder.getName(), index));

    assertEquals(2, library(folder.getName()).getSize());
    assertTrue(SciViz.getInstance().getDataFileIndex().contains("springs.csv"));
  }

  /** Edit > Data Libraries: a new library gets a file, a name, is default and saved; it reopens. */
  @Test
  public void editedLibrarySavesAndReopens() throws Exception {
    DataLibraryEditorPanel panel = new DataLibraryEditorPanel(DataLibraryList.getInstance());
    List combos = new ArrayList(), lists = new ArrayList(), fields = new ArrayList(), buttons = new ArrayList();
    find(panel, JComboBox.class, combos);
    find(panel, JList.class, lists);
    find(panel, JTextField.class, fields);
    find(panel, JButton.class, buttons);
    JComboBox menu = (JComboBox)combos.get(0);
    menu.setSelectedItem(menu.getItemAt(menu.getItemCount() - 1)); // the "new library" item
    DataLibrary edited = (DataLibrary)menu.getSelectedItem();

    JList allFiles = (JList)lists.get(0);
    for (int i = 0; i < allFiles.getModel().getSize(); i++)
      if (((DataLibraryEntry)allFiles.getModel().getElementAt(i)).getDataFile().getName().equals("rivers.csv"))
        allFiles.setSelectedIndex(i);
    ((JButton)buttons.get(1)).doClick(); // add
    ((JTextField)fields.get(0)).setText("Field trip");
    ((JTextField)fields.get(0)).postActionEvent();
    assertEquals(1, edited.getSize());
    assertEquals("Field trip", edited.getName());
    assertTrue(edited.needsSaving());

    // Save As hands on the file the dialog gives
    File file = File.createTempFile("fieldtrip", ".dlb");
    edited.setSourceFile(file);
    DataLibraryList.getInstance().save(edited);
    assertTrue(!edited.needsSaving());

    // File > Open Data Library
    DataLibrary reopened = new DataLibrary(file);
    assertEquals("Field trip", reopened.getName());
    assertEquals(1, reopened.getSize());
    assertSame(SciViz.getInstance().getDataFileIndex().getFile("rivers.csv"),
        ((DataLibraryEntry)reopened.getElementAt(0)).getDataFile());
  }
}
