/*
 * Tests the panel that opens a data file as a collection limited to a box. openCollection shows a
 * DataCollectionPanel for the file in a floating frame, selects every field in its first table,
 * and sets the longitude and latitude ranges. It then clicks the localized open-layer button, so
 * the new layer lands in the returned map. The tests write a CSV, an ASCII grid or a folder of two
 * grids. They then check how many records the layer has, which cells a saved area keeps, and how
 * grids with different cell sizes are resampled.
 */
package edu.sydario.myworld.gui.dataset;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.layer.io.asciigrid.AsciiGridLayerOutputMethodTest;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.BoundedDoubleRangeEditorPanel;
import edu.sydario.myworld.util.window.NullFrame;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataCollectionPanelTest {

  /**
   * Each test gets a fresh folder, which is removed afterwards.
   */
  @Rule
  public TemporaryFolder _folder = new TemporaryFolder();

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  /**
   * Depth-first search that adds every match in component order; matching containers are searched
   * too.
   */
  private static void find(Container c, Class type, List found) {
    Component[] kids = c.getComponents();
    for (int i = 0; i < kids.length; i++) {
      if (type.isInstance(kids[i])) found.add(kids[i]);
      if (kids[i] instanceof Container) find((Container)kids[i], type, found);
    }
  }

  /** Opens the file as a collection of all its fields within the box, into a new map. */
  private static MapComponent openCollection(File data, double left, double right, double bottom, double top) throws Exception {
    // The cast assumes the file is indexed as a LayerDataFile, which gives the collection.
    LayerDataFile file = (LayerDataFile)DataFileIndex.getDataFile(data);
    MapComponent map = new MapComponent(new LayerViewList(new LayerList()));
    DataCollectionPanel panel = new DataCollectionPanel(file.getDataCollection(), map);
    WindowManager.getInstance().createFloatingFrame(NullFrame.getInstance(), panel, "collection", true, true);

    List tables = new ArrayList(), ranges = new ArrayList(), buttons = new ArrayList();
    find(panel, JTable.class, tables);
    find(panel, BoundedDoubleRangeEditorPanel.class, ranges);
    find(panel, JButton.class, buttons);
    // The first table lists the fields; selecting all of its rows opens every field.
    JTable fields = (JTable)tables.get(0);
    fields.setRowSelectionInterval(0, fields.getRowCount() - 1);
    // The first range editor is taken as longitude and the second as latitude; value1 is the low
    // end and value2 the high end.
    BoundedDoubleRangeEditorPanel lon = (BoundedDoubleRangeEditorPanel)ranges.get(0);
    BoundedDoubleRangeEditorPanel lat = (BoundedDoubleRangeEditorPanel)ranges.get(1);
    lon.setValue1(left);
    lon.setValue2(right);
    lat.setValue1(bottom);
    lat.setValue2(top);
    // The open button is found by its localized label; clicking it adds the layer to the map.
    for (int i = 0; i < buttons.size(); i++)
      if (I18n.getString("collection.button.openlayer").equals(((JButton)buttons.get(i)).getText()))
        ((JButton)buttons.get(i)).doClick();
    return map;
  }

  /** "Open as collection": the chosen field and bounding box give a layer of the points inside. */
  @Test
  public void collectionOpensASubsetLayer() throws Exception {
    File csv = File.createTempFile("gauges", ".csv");
    csv.deleteOnExit();
    // Gauges at 10,10, 20,20 and 40,40; a 5 to 25 box on both axes keeps the first two, giving 2
    // records.
    Files.write(csv.toPath(), "Lat,Lon,Name,Flow\n10,10,a,1\n20,20,b,2\n40,40,c,3\n".getBytes("UTF-8"));
    MapComponent map = openCollection(csv, 5, 25, 5, 25);

    assertEquals(1, map.getModel().getSize());
    Database layer = (Database)map.getModel().getView(0).getLayer();
    assertEquals(2, layer.getRecordCount());
  }

  /** An area of a local grid saved as an ASCII grid holds just the area's cells: lat 42..43, lon 12..14. */
  @Test
  public void gridAreaSavesOnlyItsCells() throws Exception {
    File asc = _folder.newFile("heights.asc");
    // With corner 9.5, 39.5 and cell size 1, the cell centres fall on whole degrees, lon 10 to 17
    // and lat 40 to 45. Rows are written from north (lat 45) to south. Each value is 100 * lat +
    // lon, so lat 42, lon 12 holds 4212.
    StringBuilder grid = new StringBuilder("ncols 8\nnrows 6\nxllcorner 9.5\nyllcorner 39.5\ncellsize 1\n");
    for (int lat = 45; lat >= 40; lat--) {
      for (int lon = 10; lon <= 17; lon++) grid.append(100 * lat + lon).append(' ');
      grid.append('\n');
    }
    Files.write(asc.toPath(), grid.toString().getBytes("US-ASCII"));
    // Lon 11.5 to 14.5 covers the centres 12, 13 and 14, and lat 41.5 to 43.5 covers 42 and 43,
    // giving 3 columns by 2 rows.
    MapComponent map = openCollection(asc, 11.5, 14.5, 41.5, 43.5);

    GridLayer layer = AsciiGridLayerOutputMethodTest.saveAndReopen(map.getModel().getView(0),
                                                                   new File(_folder.getRoot(), "area.asc"));

    GridDimensions dimensions = layer.getNativeDimensions(0);
    assertEquals(3, dimensions.getColumnCount());
    assertEquals(2, dimensions.getRowCount());
    Object[][] cells = layer.getFieldData(0, dimensions);
    for (int r = 0; r < 2; r++)
      for (int c = 0; c < 3; c++) assertEquals(new Float(4212 + 100 * r + c), cells[r][c]);
  }

  /** Writes an ASCII grid over lon 100..120, lat -20..-8 of offset + lonScale * lon + latScale * lat at the cell centres. */
  private static void writeGrid(File file, int size, float offset, float lonScale, float latScale) throws Exception {
    // size must divide both 20 and 12. Size 4 gives 5 columns by 3 rows and size 2 gives 10 by 6.
    // Rows start at the northern centre -8 - size / 2 and step south while above -20, so size 4
    // writes lat -10, -14 and -18 at lon 102, 106 and so on up to 118.
    StringBuilder grid = new StringBuilder("ncols " + 20 / size + "\nnrows " + 12 / size
                                           + "\nxllcorner 100\nyllcorner -20\ncellsize " + size + "\n");
    for (float lat = -8 - size / 2f; lat > -20; lat -= size) {
      for (float lon = 100 + size / 2f; lon < 120; lon += size) grid.append(offset + lonScale * lon + latScale * lat).append(' ');
      grid.append('\n');
    }
    Files.write(file.toPath(), grid.toString().getBytes("US-ASCII"));
  }

  /**
   * An area of grids with different cells resamples the finer grid q from all its cells under the
   * layer's: q at lon 102..110, lat -18..-10 reads 1000 + lon + lat / 100 of the cell centres.
   */
  @Test
  public void gridAreaResamplesAFinerGridFromItsNeighbours() throws Exception {
    File folder = _folder.newFolder("pq.asc");
    // p has 4-degree cells with value lon + lat / 100, and q has 2-degree cells with value 1000 +
    // lon + lat / 100.
    writeGrid(new File(folder, "p.asc"), 4, 0, 1, 0.01f);
    writeGrid(new File(folder, "q.asc"), 2, 1000, 1, 0.01f);
    // The layer takes p's 4-degree cells, and the box touches three of them on each axis: lon 102,
    // 106 and 110, and lat -18, -14 and -10.
    MapComponent map = openCollection(folder, 103, 109, -17, -11);

    GridLayer layer = (GridLayer)map.getModel().getView(0).getLayer();
    assertEquals(3, layer.getDimensions().getColumnCount());
    assertEquals(3, layer.getDimensions().getRowCount());
    // Row 0 is the southern row at lat -18. q is linear, so the finer cells under a coarse cell
    // average to q at its centre. For example, r 0, c 0 gives 1000 + 102 - 0.18 = 1101.82; 0.005
    // absorbs float rounding.
    for (int r = 0; r < 3; r++)
      for (int c = 0; c < 3; c++)
        assertEquals(1102 + 4 * c - (18 - 4 * r) / 100.0,
                     ((Number)layer.getValue(1, layer.getRecordIndex(r, c))).doubleValue(), 0.005);
  }

  /**
   * When the first grid is the finer one, an area resamples the coarser grid b into its edge cells
   * as the whole layer does, inside the grid and at its edges.
   */
  @Test
  public void gridAreaResamplesACoarserGridAsTheWholeLayerDoes() throws Exception {
    File folder = _folder.newFolder("fc.asc");
    // a is the finer grid (2-degree cells, value lon + lat / 100) and comes first; b is coarser
    // (4-degree cells, value 2000 + 10 * lon + lat).
    writeGrid(new File(folder, "a.asc"), 2, 0, 1, 0.01f);
    writeGrid(new File(folder, "b.asc"), 4, 2000, 10, 1);
    // The whole extent gives 10 columns by 6 rows of 2-degree cells, which is what each area is
    // compared against.
    GridLayer whole = (GridLayer)openCollection(folder, 100, 120, -20, -8).getModel().getView(0).getLayer();

    // Each box is 8 degrees wide, on 2-degree cell edges, so it gives 4 by 4 cells. The first box
    // reaches the northern edge at -8, and the second reaches the western and southern edges at
    // 100 and -20.
    double[][] boxes = { { 104, 112, -16, -8 }, { 100, 108, -20, -12 } };
    for (int b = 0; b < boxes.length; b++) {
      GridLayer area = (GridLayer)openCollection(folder, boxes[b][0], boxes[b][1], boxes[b][2], boxes[b][3])
                                    .getModel().getView(0).getLayer();
      assertEquals(4, area.getDimensions().getColumnCount());
      for (int r = 0; r < 4; r++)
        for (int c = 0; c < 4; c++)
          assertEquals(whole.getValue(1, whole.getRecordIndex(r + (int)(boxes[b][2] + 20) / 2, c + (int)(boxes[b][0] - 100) / 2)),
                       area.getValue(1, area.getRecordIndex(r, c)));
    }
  }
}
