/*
 * Builds a vertical form filled in from a WMSRecord, with the server URL, the comma-joined layer
 * names, the SRS name and the x and y ranges of its bounds, and rebuilds a new WMSRecord from
 * whatever the user has typed when getRecord is called. The constructor creates the five editor
 * fields that getRecord later reads, so getRecord sees the current edits rather than the original
 * record. getRecord parses the SRS text first; if that throws IOException, it shows an error
 * dialog, moves focus to the SRS field and returns null.
 */
package edu.sydario.myworld.layer.io.wms;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.BoundedDoubleRangeEditorPanel;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * <p>
 *
 * The panel to edit the wms record.
 *
 */
public class WMSRecordEditorPanel extends Box {
  // All the editing textfields.
  private JTextField _urlField;
  private JTextField _layersField;
  private JTextField _srsField;
  private BoundedDoubleRangeEditorPanel _xRangeEditor;
  private BoundedDoubleRangeEditorPanel _yRangeEditor;

  /**
   * Constructs a wms record editor.
   */
  public WMSRecordEditorPanel(WMSRecord wmsRecord) {
    super(BoxLayout.Y_AXIS);

    // the url editing box.
    Box urlBox = new Box(BoxLayout.LINE_AXIS);
    JLabel urlLabel = new JLabel(I18n.getString("layer.wms.label.url"));
    _urlField = new JTextField(wmsRecord.getServerURL());
    // The maximum width is Short.MAX_VALUE and the maximum height is the preferred height, so the
    // line-axis box stretches the field across the row but never makes it taller.
    _urlField.setMaximumSize(new Dimension(Short.MAX_VALUE, _urlField.getPreferredSize().height));
    urlBox.add(urlLabel);
    urlBox.add(Box.createRigidArea(new Dimension(6, 0)));
    urlBox.add(_urlField);
    urlBox.add(Box.createHorizontalGlue());
    
    // the layer names editing box.
    Box layersBox = new Box(BoxLayout.LINE_AXIS);
    JLabel layersLabel = new JLabel(I18n.getString("layer.wms.label.layerlist"));
    String[] layerNames = wmsRecord.getLayerNames();
    StringBuffer sb = new StringBuffer();
    // Joins the names with commas, so {"a","b"} becomes "a,b"; getRecord splits the text on the
    // same separator.
    for (int i = 0; i < layerNames.length; ++i) {
      if (i > 0) {
        sb.append(",");
      }
      sb.append(layerNames[i]);
    }
    _layersField = new JTextField(sb.toString());
    _layersField.setMaximumSize(new Dimension(Short.MAX_VALUE, _layersField.getPreferredSize().height));
    layersBox.add(layersLabel);
    layersBox.add(Box.createRigidArea(new Dimension(6, 0)));
    layersBox.add(_layersField);
    layersBox.add(Box.createHorizontalGlue());
    
    // the srs editing box.
    Box srsBox = new Box(BoxLayout.LINE_AXIS);
    JLabel srsLabel = new JLabel(I18n.getString("layer.wms.label.srs"));
    _srsField = new JTextField(wmsRecord.getSRS().getName());
    _srsField.setMaximumSize(new Dimension(Short.MAX_VALUE, _srsField.getPreferredSize().height));
    srsBox.add(srsLabel);
    srsBox.add(Box.createRigidArea(new Dimension(6, 0)));
    srsBox.add(_srsField);
    srsBox.add(Box.createHorizontalGlue());
    
    // the x range editing panel.
    _xRangeEditor = new BoundedDoubleRangeEditorPanel();
    _xRangeEditor.setOrder(1);
    // The limits are ±Float.MAX_VALUE because getRecord casts the edited values to float for
    // Rectangle2D.Float.
    _xRangeEditor.setMinimum(-Float.MAX_VALUE);
    _xRangeEditor.setMaximum(Float.MAX_VALUE);
    _xRangeEditor.setValue1(wmsRecord.getBounds().getMinX());
    _xRangeEditor.setValue2(wmsRecord.getBounds().getMaxX());
    _xRangeEditor.setPreValue1Label(I18n.getString("layer.wms.label.xrange.min"));
    _xRangeEditor.setPreValue2Label(I18n.getString("layer.wms.label.xrange.max"));
    
    // the y range editing panel.
    _yRangeEditor = new BoundedDoubleRangeEditorPanel();
    _yRangeEditor.setOrder(1);
    _yRangeEditor.setMinimum(-Float.MAX_VALUE);
    _yRangeEditor.setMaximum(Float.MAX_VALUE);
    _yRangeEditor.setValue1(wmsRecord.getBounds().getMinY());
    _yRangeEditor.setValue2(wmsRecord.getBounds().getMaxY());
    _yRangeEditor.setPreValue1Label(I18n.getString("layer.wms.label.yrange.min"));
    _yRangeEditor.setPreValue2Label(I18n.getString("layer.wms.label.yrange.max"));
    
    add(urlBox); 
    add(Box.createRigidArea(new Dimension(0, 6)));
    add(layersBox);
    add(Box.createRigidArea(new Dimension(0, 6)));
    add(srsBox);
    add(Box.createRigidArea(new Dimension(0, 6)));
    add(_xRangeEditor);
    add(Box.createRigidArea(new Dimension(0, 6)));
    add(_yRangeEditor);
  }
  
  /**
   * Gets the edited wms record. If the srs of the edited record is invalid, null is returned.
   */
  public WMSRecord getRecord() {
    // Gets the SRS information in the edited record.
    SRS srs = null;
    try {
      // Parsing the SRS before anything else means an invalid name returns null before the other
      // fields are read.
      srs = new SRS(_srsField.getText());
    } catch (IOException ioe) {
      WindowManager.getInstance().showMessageDialog(I18n.getString("layer.wms.dialog.invalidsrs.message", _srsField.getText()), I18n.getString("layer.wms.dialog.invalidsrs.title"), JOptionPane.ERROR_MESSAGE);
      _srsField.requestFocus();
      return null;
    }
    
    // Gets the layer names in the edited record.
    StringTokenizer tk = new StringTokenizer(_layersField.getText(), ",");
    // StringTokenizer drops empty tokens but keeps spaces, so "a,,b" gives {"a","b"}, "a, b" gives
    // {"a"," b"}, and empty text gives a zero-length array.
    String[] layerNames = new String[tk.countTokens()];
    for (int i = 0; i < layerNames.length; ++i) {
      layerNames[i] = tk.nextToken();
    }
    
    // Converts min and max into origin plus size: an x range of 10 to 30 gives x = 10 and width =
    // 20.
    Rectangle2D.Float bounds = new Rectangle2D.Float((float)_xRangeEditor.getValue1(), (float)_yRangeEditor.getValue1(), (float)(_xRangeEditor.getValue2() - _xRangeEditor.getValue1()), (float)(_yRangeEditor.getValue2() - _yRangeEditor.getValue1()));
    
    // Constructs a new wms record using the editing results.
    return new WMSRecord(_urlField.getText(), layerNames, srs, bounds, null);
  }
}
