/*
 * Horizontal strip that shows and edits the location of the vertex selected in a ShapeLayerEditor,
 * and the shape colour. Vertex events from the editor fill two pairs of number fields. One pair is
 * latitude and longitude, derived through the editor's projection, and the other is easting and
 * northing, which hold the raw model x and y. A user edit in either pair is written back as the
 * selected vertex's new location. A mode menu chooses which pair is visible, and a colour menu
 * sets the editor's shape colour from fixed entries or a colour chooser.
 */
package edu.sydario.myworld.layer.shape.editor;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.ColorSwatchIcon;
import edu.sydario.myworld.util.gui.DoubleValueEditorPanel;
import edu.sydario.myworld.util.gui.MyColorChooser;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class VertexEditorPanel extends JPanel
   implements ActionListener, ChangeListener, ShapeLayerEditor.VertexListener {

   /**
    * Both swatch icons are static, so every panel's renderer shares them. Each is recoloured just
    * before a cell is drawn: the wide one for fixed colours, the square one beside the chooser
    * entry.
    */
   private static final ColorSwatchIcon LargeColorIcon =
      new ColorSwatchIcon(Color.black, Color.black, new Dimension(64, 12));

   private static final ColorSwatchIcon SmallColorIcon =
      new ColorSwatchIcon(Color.black, Color.black, new Dimension(12, 12));

   private static final Border NoFocusBorder = BorderFactory.createEmptyBorder
      (1, 1, 1, 1);

   private static final Border FocusedBorder = UIManager.getBorder
      ("List.focusCellHighlightBorder");

   /**
    * Colour menu entries: each Color is applied directly, and the trailing localized String opens
    * the colour chooser. updateColorMenu relies on that String being the last item.
    */
   private static final Object[] ColorItemsList = new Object[] {
      Color.black, Color.magenta, Color.cyan, Color.yellow,
      I18n.getString("layer.shape.editor.vertexeditor.menuitem.othercolor")
   };

   /**
    * The mode menu holds these same String objects, which is why the selected item is compared to
    * them with ==.
    */
   private static final String LatLonMode = I18n.getString
      ("layer.shape.editor.vertexeditor.menuitem.latlon");

   private static final String EastingNorthingMode = I18n.getString
      ("layer.shape.editor.vertexeditor.menuitem.eastingnorthing");

   private static final int LatLonDecimalPlaces = 5;
   
   private ShapeLayerEditor _editor;
   private JComboBox _modeMenu;
   private JComponent _latLonEditor;
   private DoubleValueEditorPanel _latitudeEditor;
   private DoubleValueEditorPanel _longitudeEditor;
   private JComponent _eastingNorthingEditor;
   private DoubleValueEditorPanel _eastingEditor;
   private DoubleValueEditorPanel _northingEditor;
   /**
    * Turned off while vertexChanged copies an event into the fields, so change events raised by
    * that copy are not sent back to the editor as user edits.
    */
   private boolean _setVertexEnabled;
   private JComboBox _colorMenu;
   
   public VertexEditorPanel(ShapeLayerEditor editor) {
      super();
      _editor = editor;
      _editor.addVertexListener(this);
      _setVertexEnabled = true;
      setLayout( new BoxLayout(this, BoxLayout.X_AXIS) );
      //
      // mode menu
      //
      JLabel modeMenuNameLabel = new JLabel
         ( I18n.getString("layer.shape.editor.vertexeditor.label.edit") );
      _modeMenu = new MyJComboBox
         (new Object[] {LatLonMode, EastingNorthingMode});
      modeMenuNameLabel.setLabelFor(_modeMenu);
      _modeMenu.setSelectedItem(LatLonMode);
      // Pinning preferred and maximum size keeps the X_AXIS BoxLayout from stretching the menu
      // across spare width.
      _modeMenu.setPreferredSize( _modeMenu.getMinimumSize() );
      _modeMenu.setMaximumSize( _modeMenu.getPreferredSize() );
      _modeMenu.addActionListener(this);
      //
      // lat/lon editor
      //
      _latLonEditor = new Box(BoxLayout.X_AXIS);
      // The coordinate fields start at zero and disabled, and stay so until a selection event
      // carries a location. Latitude is bounded to -90..90 and longitude to -180..180 degrees.
      _latitudeEditor = new DoubleValueEditorPanel
         (0.0, -90.0, 90.0, AngularUnit.DEGREE);
      _latitudeEditor.getLeftLabel().setText
         (I18n.getString("layer.shape.editor.vertexeditor.label.latitude"));
      _latitudeEditor.getRightLabel().setText("\u00b0");
      _latitudeEditor.addChangeListener(this);
      _latitudeEditor.setEnabled(false);
      _latitudeEditor.setDecimalPlaces(LatLonDecimalPlaces);
      _longitudeEditor = new DoubleValueEditorPanel
         (0.0, -180.0, 180.0, AngularUnit.DEGREE);
      _longitudeEditor.getLeftLabel().setText
         (I18n.getString("layer.shape.editor.vertexeditor.label.longitude"));
      _longitudeEditor.getRightLabel().setText("\u00b0");
      _longitudeEditor.addChangeListener(this);
      _longitudeEditor.setEnabled(false);
      _longitudeEditor.setDecimalPlaces(LatLonDecimalPlaces);
      _latLonEditor.add(_latitudeEditor);
      _latLonEditor.add(Box.createRigidArea(new Dimension(12, 0)));
      _latLonEditor.add(_longitudeEditor);
      _latLonEditor.add( Box.createHorizontalGlue() );
      //
      // easting/northing editor
      //
      _eastingNorthingEditor = new Box(BoxLayout.X_AXIS);
      // These values are model coordinates used as they are, with no projection step.
      _eastingEditor = new DoubleValueEditorPanel
         (0.0, -20037710.0, 20037710.0);
      _eastingEditor.getLeftLabel().setText
         (I18n.getString("layer.shape.editor.vertexeditor.label.easting"));
      _eastingEditor.getRightLabel().setText(" m");
      _eastingEditor.addChangeListener(this);
      _eastingEditor.setEnabled(false);
      _northingEditor = new DoubleValueEditorPanel
         (0.0, -10018855.0, 10018855.0);
      _northingEditor.getLeftLabel().setText
         (I18n.getString("layer.shape.editor.vertexeditor.label.northing"));
      _northingEditor.getRightLabel().setText(" m");
      _northingEditor.addChangeListener(this);
      _northingEditor.setEnabled(false);
      _eastingNorthingEditor.add(_eastingEditor);
      _eastingNorthingEditor.add(Box.createRigidArea(new Dimension(12, 0)));
      _eastingNorthingEditor.add(_northingEditor);
      _eastingNorthingEditor.add( Box.createHorizontalGlue() );
      //
      // color menu
      //
      JLabel colorMenuNameLabel = new JLabel
         ( I18n.getString("layer.shape.editor.vertexeditor.label.color") );
      _colorMenu = new MyJComboBox(ColorItemsList);
      _colorMenu.setRenderer( new ColorComboBoxRenderer() );
      colorMenuNameLabel.setLabelFor(_colorMenu);
      // Called before the action listener is attached, so this first selection does not reach
      // actionPerformed.
      updateColorMenu();
      _colorMenu.addActionListener(this);
      //
      // assemble components
      //
      add(modeMenuNameLabel);
      add( Box.createRigidArea(new Dimension(8, 0)) );
      add(_modeMenu);
      add( Box.createRigidArea(new Dimension(8, 0)) );
      // Both coordinate boxes are added, but only one is made visible, and BoxLayout gives no
      // space to the hidden one.
      add(_latLonEditor);
      add(_eastingNorthingEditor);
      add( Box.createRigidArea(new Dimension(16, 0)) );
      add(colorMenuNameLabel);
      add( Box.createRigidArea(new Dimension(6, 0)) );
      add(_colorMenu);
      add( Box.createHorizontalGlue() );
      //
      // set visibility of components
      //
      _latLonEditor.setVisible( _modeMenu.getSelectedItem() == LatLonMode );
      _eastingNorthingEditor.setVisible
         ( _modeMenu.getSelectedItem() == EastingNorthingMode );
      setBorder( BorderFactory.createEmptyBorder(4, 4, 4, 4) );
   }

   /**
    * Selects the entry for the editor's shape colour, or the chooser entry when no fixed colour
    * matches. The selection is cleared first so that a failed search leaves a null selected item,
    * and the loop skips the last (String) item. For example, magenta selects index 1, while a
    * colour outside the list selects index 4.
    */
   private void updateColorMenu() {
      _colorMenu.setSelectedIndex(-1);
      for (int i = 0; i < _colorMenu.getItemCount() - 1; i++) {
         if ( _editor.getShapeColor().equals(_colorMenu.getItemAt(i)) ) {
            _colorMenu.setSelectedIndex(i);
            break;
         }
      }
      if ( _colorMenu.getSelectedItem() == null ) {
         _colorMenu.setSelectedIndex( _colorMenu.getItemCount() - 1 );
      }
   }

   /**
    * The mode menu swaps which coordinate box is shown. The colour menu applies a fixed Color at
    * once, or for the String entry opens the chooser seeded with the current shape colour.
    */
   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == _modeMenu) {
         _latLonEditor.setVisible( _modeMenu.getSelectedItem() == LatLonMode );
         _eastingNorthingEditor.setVisible
            ( _modeMenu.getSelectedItem() == EastingNorthingMode );
      } else if (e.getSource() == _colorMenu) {
         if ( _colorMenu.getSelectedItem() instanceof Color ) {
            _editor.setShapeColor( (Color)_colorMenu.getSelectedItem() );
         } else if ( _colorMenu.getSelectedItem() instanceof String ) {
            Color c = MyColorChooser.chooseColor
               (this,
                I18n.getString("layer.shape.editor.vertexeditor.frametitle." +
                               "choosecolor"),
                _editor.getShapeColor());
            if ( c != null ) {
               _editor.setShapeColor(c);
            } else {
               // A null result from the chooser leaves the shape colour as it was, so the menu is
               // reset to that colour's entry instead of resting on the chooser entry.
               updateColorMenu();
            }   
         }
      }
   }

   /**
    * A change in either lat/lon field rebuilds the point from both fields in radians and maps it
    * to model space with forwardPoint. A change in either easting/northing field uses the two
    * values as the model point directly. Nothing is written while _setVertexEnabled is false.
    */
   public void stateChanged(ChangeEvent e) {
      if ( ( (e.getSource() == _latitudeEditor) ||
             (e.getSource() == _longitudeEditor)
           ) && _setVertexEnabled ) {
         Point2D newLocation = _editor.getProjection().forwardPoint
            ( new LatLonPoint.Double(_latitudeEditor.getValue
                  (AngularUnit.RADIAN),
                _longitudeEditor.getValue(AngularUnit.RADIAN)) );
         _editor.setSelectedVertexLocation(newLocation);
      } else if ( ( (e.getSource() == _eastingEditor) ||
                    (e.getSource() == _northingEditor)
                  ) && _setVertexEnabled ) {
         Point2D newLocation = new Point2D.Double
            (_eastingEditor.getValue(), _northingEditor.getValue());
         _editor.setSelectedVertexLocation(newLocation);
      }
   }

   /**
    * Fills both field pairs from an editor event whatever the visible mode, so switching modes
    * shows current values. A selection event with a location enables all four fields, and one with
    * a null location zeroes and disables them. A move event only refreshes the values and expects
    * a non-null location.
    */
   public void vertexChanged(ShapeLayerEditor.VertexEvent e) {
      _setVertexEnabled = false;
      // type 0: vertex selected
      if (e.getType() == ShapeLayerEditor.VERTEX_SELECTED) {
         if (e.getLocation() != null) {
            LatLonPoint mapPoint = _editor.getProjection().inversePoint
               ( e.getLocation() );
            _latitudeEditor.setValue( mapPoint.getLatitude(),
                                      AngularUnit.RADIAN );
            _longitudeEditor.setValue( mapPoint.getLongitude(),
                                       AngularUnit.RADIAN );
            _latitudeEditor.setEnabled(true);
            _longitudeEditor.setEnabled(true);
            _eastingEditor.setValue( e.getLocation().getX() );
            _northingEditor.setValue( e.getLocation().getY() );
            _eastingEditor.setEnabled(true);
            _northingEditor.setEnabled(true);
         } else {
            _latitudeEditor.setValue(0.0);
            _longitudeEditor.setValue(0.0);
            _latitudeEditor.setEnabled(false);
            _longitudeEditor.setEnabled(false);
            _eastingEditor.setValue(0.0);
            _northingEditor.setValue(0.0);
            _eastingEditor.setEnabled(false);
            _northingEditor.setEnabled(false);
         }
      // type 1: selected vertex moved
      } else if (e.getType() == ShapeLayerEditor.VERTEX_MOVED) {
         LatLonPoint mapPoint = _editor.getProjection().inversePoint
            ( e.getLocation() );
         _latitudeEditor.setValue( mapPoint.getLatitude(),
                                   AngularUnit.RADIAN );
         _longitudeEditor.setValue( mapPoint.getLongitude(),
                                    AngularUnit.RADIAN );
         _eastingEditor.setValue( e.getLocation().getX() );
         _northingEditor.setValue( e.getLocation().getY() );
      }
      _setVertexEnabled = true;
   }

   /**
    * Draws colour menu entries. A Color appears as a wide swatch with blank text, the chooser
    * String as its label beside a swatch of the current shape colour, and anything else as an
    * empty cell. One label is reconfigured for every cell, so font, border and colours are reset
    * each time.
    */
   private class ColorComboBoxRenderer extends JLabel
      implements ListCellRenderer {

      public ColorComboBoxRenderer() {
         super();
         setOpaque(true);
      }

      public Component getListCellRendererComponent(JList list,
                                                    Object value,
                                                    int index,
                                                    boolean isSelected,
                                                    boolean cellHasFocus) {
         setFont( list.getFont() );
         setBorder( (cellHasFocus) ? FocusedBorder : NoFocusBorder );
         setBackground
            ( (isSelected) ? list.getSelectionBackground() :
                             list.getBackground() );
         setForeground
            ( (isSelected) ? list.getSelectionForeground() :
                             list.getForeground() );
         if ( value instanceof Color ) {
            LargeColorIcon.setColor( (Color)value );
            setIcon(LargeColorIcon);
            setText(" ");
         } else if ( value instanceof String ) {
            SmallColorIcon.setColor( VertexEditorPanel.this._editor.
                                     getShapeColor() );
            setIcon(SmallColorIcon);
            setText( (String)value );
         } else {
            setIcon(null);
            setText("");
         }
         validate();
         return this;
      }

      /**
       * These empty overrides make layout and repaint requests on the reused label do nothing, so
       * the per-cell property changes, and the validate call above, trigger no revalidation or
       * repaint.
       */
      public void validate() {
      }

      public void revalidate() {
      }

      public void repaint(long tm, int x, int y, int width, int height) {
      }

      public void repaint(Rectangle r) {
      }

   }

}
