/*
 * Edits the description of a file included with a map through the table in the map files panel,
 * then saves the panel into the map. It then writes the map's included-file list to a string and
 * reads it back against the same directory. The checks cover the description and whether the
 * file's content was copied into that directory.
 */
package edu.sydario.myworld.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.file.mapview.IncludedFile;
import edu.sydario.myworld.file.mapview.IncludedFileList;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

public class MapFilesPanelTest {

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /**
   * Searches child containers depth first and returns the first JTable found, or null when there
   * is none.
   */
  private static JTable findTable(Container c) {
    Component[] kids = c.getComponents();
    for (int i = 0; i < kids.length; i++) {
      if (kids[i] instanceof JTable) return (JTable)kids[i];
      if (kids[i] instanceof Container && findTable((Container)kids[i]) != null) return findTable((Container)kids[i]);
    }
    return null;
  }

  /** A description edited in the map files window reaches the map, and the list keeps it on disk. */
  @Test
  public void editedDescriptionIsSavedWithTheFile() throws Exception {
    // A temporary file with a generated name stands in for a user's notes. It is removed when the
    // JVM exits.
    File notes = File.createTempFile("notes", ".txt");
    notes.deleteOnExit();
    Files.write(notes.toPath(), "remember".getBytes("UTF-8"));
    MapComponent map = new MapComponent(new LayerViewList(new LayerList()));
    map.getModel().getFiles().add(new IncludedFile(notes.toURI().toURL()));

    MapFilesPanel panel = new MapFilesPanel(map);
    JTable table = findTable(panel);
    // Assumes the description is the table's last column.
    int description = table.getColumnCount() - 1;
    // Row 0 is the only included file.
    table.getModel().setValueAt("field notes", 0, description);
    // The edit stays in the panel, and shows only as pending, until saveChanges copies it to the
    // map.
    assertTrue(panel.needsSaving());
    panel.saveChanges();
    assertEquals("field notes", map.getModel().getFiles().get(0).getDescription());

    File filesDir = Files.createTempDirectory("files").toFile();
    StringWriter list = new StringWriter();
    // Saving writes the list to the writer, and the last assertion expects a copy of each file in
    // filesDir under its own name.
    map.getModel().getFiles().save(list, filesDir);
    // Reads the list back with the same directory, so its entries resolve to the copies made
    // above.
    IncludedFileList read = new IncludedFileList(new StringReader(list.toString()), filesDir);
    assertEquals(1, read.size());
    assertEquals("field notes", read.get(0).getDescription());
    assertEquals("remember", new String(Files.readAllBytes(new File(filesDir, notes.getName()).toPath()), "UTF-8"));
  }
}
