package edu.sydario.myworld.gui.dataset;

import static org.junit.Assert.assertEquals;

import edu.sydario.myworld.LayerList;
import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.app.StartedSciViz;
import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.layer.io.LayerDataFile;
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
import org.junit.Test;

public class DataCollectionPanelTest {

  @BeforeClass
  public static void initialize() throws Exception {
    StartedSciViz.start();
  }

  private static void find(Container c, Class type, List found) {
    Component[] kids = c.getComponents();
    for (int i = 0; i < kids.length; i++) {
      if (type.isInstance(kids[i])) found.add(kids[i]);
      if (kids[i] instanceof Container) find((Container)kids[i], type, found);
    }
  }

  /** "Open as collection": the chosen field and bounding box give a layer of the points inside. */
  @Test
  public void collectionOpensASubsetLayer() throws Exception {
    File csv = File.createTempFile("gauges", ".csv");
    csv.deleteOnExit();
    Files.write(csv.toPath(), "Lat,Lon,Name,Flow\n10,10,a,1\n20,20,b,2\n40,40,c,3\n".getBytes("UTF-8"));
    LayerDataFile file = (LayerDataFile)DataFileIndex.getDataFile(csv);
    MapComponent map = new MapComponent(new LayerViewList(new LayerList()));
    DataCollectionPanel panel = new DataCollectionPanel(file.getDataCollection(), map);
    WindowManager.getInstance().createFloatingFrame(NullFrame.getInstance(), panel, "collection", true, true);

    List tables = new ArrayList(), ranges = new ArrayList(), buttons = new ArrayList();
    find(panel, JTable.class, tables);
    find(panel, BoundedDoubleRangeEditorPanel.class, ranges);
    find(panel, JButton.class, buttons);
    JTable fields = (JTable)tables.get(0);
    fields.setRowSelectionInterval(0, fields.getRowCount() - 1);
    BoundedDoubleRangeEditorPanel lon = (BoundedDoubleRangeEditorPanel)ranges.get(0);
    BoundedDoubleRangeEditorPanel lat = (BoundedDoubleRangeEditorPanel)ranges.get(1);
    lon.setValue1(5);
    lon.setValue2(25);
    lat.setValue1(5);
    lat.setValue2(25);
    for (int i = 0; i < buttons.size(); i++)
      if (I18n.getString("collection.button.openlayer").equals(((JButton)buttons.get(i)).getText()))
        ((JButton)buttons.get(i)).doClick();

    assertEquals(1, map.getModel().getSize());
    Database layer = (Database)map.getModel().getView(0).getLayer();
    assertEquals(2, layer.getRecordCount());
  }
}
