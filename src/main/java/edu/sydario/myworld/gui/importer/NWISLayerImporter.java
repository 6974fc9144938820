/*
 * Builds the option panel for an NWIS layer import, where the user chooses the area either by
 * typing longitude and latitude bounds or by picking an existing selection source whose extents
 * are used. The two radio buttons share one group, and switching between them enables one set of
 * controls and disables the other. Edits in either range editor are written straight into the
 * shared _extents rectangle through stateChanged. getLayerInputMethod reads either that rectangle
 * or the chosen item's extents and builds an NWISLayerInputMethod from it. Every change that can
 * alter hasInputMethod fires _changeSupport, so the host can re-query the panel.
 */
package edu.sydario.myworld.gui.importer;

import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.gui.LayerComboBoxModel;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.io.nwis.NWISLayerInputMethod;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.gui.BoundedDoubleRangeEditorPanel;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class NWISLayerImporter extends AbstractLayerImporter
						       implements ActionListener, 
								  ChangeListener, 
							          ListDataListener {

   private JRadioButton _byBoundingBoxButton;
   private BoundedDoubleRangeEditorPanel _latRangeEditor;
   private BoundedDoubleRangeEditorPanel _lonRangeEditor;
   /**
    * Area for the bounding-box mode, in degrees. It starts as the whole globe and is rewritten by
    * stateChanged whenever either range editor changes. getLayerInputMethod passes this same
    * object on.
    */
   private LatLonRect _extents;
   
   private JRadioButton _byContainmentButton;
   private JLabel _containerLabel;
   private JComboBox _containerMenu;

   public NWISLayerImporter(LayerContainer container) {

      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

      // Set the source name, action and icon values
      setSourceName(I18n.getString("layer.importer.nwis.source"));
      setActionName(I18n.getString("layer.importer.nwis.action"));
      setIcon(ImageFactory.getImageIcon("ImportFromNWIS18.gif"));

      // Initialize the extents member
      _extents = new LatLonRect.Float(-90, -180, 180, 360, AngularUnit.DEGREE);

      // The button group that contains the "by bounding box" and 
      // "by containment" radio buttons
      ButtonGroup group = new ButtonGroup();

      // Instructions label 
      Box instructionsBox = new Box(BoxLayout.X_AXIS);
      instructionsBox.add(new JLabel(I18n.getString("layer.importer.nwis.label.instructions")));
      instructionsBox.add(Box.createHorizontalGlue());

      // *********************************************************************
      // A panel that contains the widgets for importing by bounding box
      Box boundsBox = new Box(BoxLayout.X_AXIS);

      // Box for containing the radio button, label and other panels
      Box boundsColumnBox = new Box(BoxLayout.Y_AXIS);

      // by bounding box, radio button
      Box byBoundsRowBox = new Box(BoxLayout.X_AXIS);
      _byBoundingBoxButton = new JRadioButton(I18n.getString("layer.importer.nwis.radiobutton.enterbounds"), true);
      group.add(_byBoundingBoxButton);
      _byBoundingBoxButton.addActionListener(this);
      byBoundsRowBox.add(_byBoundingBoxButton);
      byBoundsRowBox.add(Box.createHorizontalGlue());

      // Box for containing the panel that allows the user to input the longitude
      Box lonRowBox = new Box(BoxLayout.X_AXIS);

      // longitude editor
      _lonRangeEditor = new BoundedDoubleRangeEditorPanel();
      _lonRangeEditor.setOrder(0);
      // The limits and the two starting values both come from _extents, so the editor opens
      // showing the full range -180 to 180.
      _lonRangeEditor.setMinimum(_extents.getLeft(AngularUnit.DEGREE));
      _lonRangeEditor.setMaximum(_extents.getRight(AngularUnit.DEGREE));
      _lonRangeEditor.setValue1(_extents.getLeft(AngularUnit.DEGREE));
      _lonRangeEditor.setValue2(_extents.getRight(AngularUnit.DEGREE));
      _lonRangeEditor.setPreValue1Label(I18n.getString("collection.select.envelope.label.left"));
      _lonRangeEditor.setPostValue1Label("°");
      _lonRangeEditor.setPreValue2Label(I18n.getString("collection.select.envelope.label.right"));
      _lonRangeEditor.setPostValue2Label("°");
      // Any edit reaches stateChanged, which copies the new longitude range into _extents.
      _lonRangeEditor.addChangeListener(this);
      lonRowBox.add(Box.createRigidArea(new Dimension(24, 0)));
      lonRowBox.add(_lonRangeEditor);
      lonRowBox.add(Box.createHorizontalGlue());

      // Box for containing the panel that allows the user to input the latitude
      Box latRowBox = new Box(BoxLayout.X_AXIS);

      // latitude editor
      _latRangeEditor = new BoundedDoubleRangeEditorPanel();
      _latRangeEditor.setOrder(1);
      // Value1 is the bottom edge and value2 the top, which is the pairing stateChanged relies on
      // when it works out the height.
      _latRangeEditor.setMinimum(_extents.getBottom(AngularUnit.DEGREE));
      _latRangeEditor.setMaximum(_extents.getTop(AngularUnit.DEGREE));
      _latRangeEditor.setValue1(_extents.getBottom(AngularUnit.DEGREE));
      _latRangeEditor.setValue2(_extents.getTop(AngularUnit.DEGREE));
      _latRangeEditor.setPreValue1Label(I18n.getString("collection.select.envelope.label.bottom"));
      _latRangeEditor.setPostValue1Label("°");
      _latRangeEditor.setPreValue2Label(I18n.getString("collection.select.envelope.label.top"));
      _latRangeEditor.setPostValue2Label("°");
      _latRangeEditor.addChangeListener(this);
      latRowBox.add(Box.createRigidArea(new Dimension(24, 0)));
      latRowBox.add(_latRangeEditor);
      latRowBox.add(Box.createHorizontalGlue());

      // Assemble the pieces in the radio button column
      boundsColumnBox.add(byBoundsRowBox);
      boundsColumnBox.add(Box.createRigidArea(new Dimension(0, 4)));
      boundsColumnBox.add(lonRowBox);
      boundsColumnBox.add(Box.createRigidArea(new Dimension(0, 4)));
      boundsColumnBox.add(latRowBox);

      // Assemble the pieces in the bounds box
      boundsBox.add(Box.createRigidArea(new Dimension(12, 0)));
      boundsBox.add(boundsColumnBox);
      boundsBox.add(Box.createHorizontalGlue());


      // ********************************************************************
      // A panel that contains the widgets for importing by containment
      Box containerBox = new Box(BoxLayout.X_AXIS);

      // Box for containing the radio button and other components
      Box containerColumnBox = new Box(BoxLayout.Y_AXIS);

      // by containment, radio button
      Box containmentRowBox = new Box(BoxLayout.X_AXIS);
      // Starts unselected, and is enabled at the end of the constructor only if the model has at
      // least one entry.
      _byContainmentButton = new JRadioButton(I18n.getString("layer.importer.nwis.radiobutton.layerbounds"), false);
      group.add(_byContainmentButton);
      _byContainmentButton.addActionListener(this);
      containmentRowBox.add(_byContainmentButton);
      containmentRowBox.add(Box.createHorizontalGlue());

      // Box for containing the container menu and label
      Box containerRowBox = new Box(BoxLayout.X_AXIS);

      // container menu 
      _containerLabel = new JLabel(I18n.getString("layer.importer.nwis.label.layer"));
      // Lists the container's layers together with their selections. Only SelectionSource objects
      // pass the filter, so the cast in getLayerInputMethod holds for any item picked here.
      LayerComboBoxModel model = new LayerComboBoxModel(container);
      model.setIncludeSelections(true);
      model.setFilter(new ListFilter() {
	    public boolean accept(Object object) {
	       return object instanceof SelectionSource;
	    }});
      // Content changes reach contentsChanged, which keeps the containment button's enabled state
      // in step with whether there is anything to pick.
      model.addListDataListener(this);
      _containerMenu = new MyJComboBox(model);
      _containerMenu.setRenderer(new LayerComboBoxModel.Renderer());
      // Starting with nothing chosen means containment mode gives no input method until the user
      // picks an item.
      _containerMenu.setSelectedItem(null);
      _containerMenu.addActionListener(this);
      _containerLabel.setLabelFor(_containerMenu);
      containerRowBox.add(Box.createRigidArea(new Dimension(24, 0)));
      containerRowBox.add(_containerLabel);
      containerRowBox.add(Box.createRigidArea(new Dimension(6, 0)));
      containerRowBox.add(_containerMenu);
      containerRowBox.add(Box.createHorizontalGlue());
 
      // Assemble the pieces in the radio button column
      containerColumnBox.add(containmentRowBox);
      containerColumnBox.add(Box.createRigidArea(new Dimension(0, 4)));
      containerColumnBox.add(containerRowBox);

      // Assemble the pieces in the container box
      containerBox.add(Box.createRigidArea(new Dimension(12, 0)));
      containerBox.add(containerColumnBox);
      containerBox.add(Box.createHorizontalGlue());
 


      // Add the pieces to the import panel
      add(instructionsBox);
      add(Box.createRigidArea(new Dimension(0, 6)));
      add(boundsBox);
      add(Box.createRigidArea(new Dimension(0, 6)));
      add(containerBox);
      add(ComponentUtils.createVerticalSuperGlue());      
      setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));


      // Update the state of the panel
      _containerMenu.setEnabled(false);
      _containerLabel.setEnabled(false);
      _byContainmentButton.setEnabled(model.getSize() > 0);
   }


   /**
    * Bounding-box mode is always valid, because _extents always holds a rectangle. Containment
    * mode needs an item chosen in the menu. If neither button is selected, the last branch also
    * answers true.
    */
   public boolean hasInputMethod() {
      if (_byBoundingBoxButton.isSelected())
         return true;
      else if (_byContainmentButton.isSelected())
         return (_containerMenu.getSelectedItem() != null);
      else
         return true;
   }


   /**
    * Callers should check hasInputMethod first: in containment mode with no item chosen, the
    * cast's getExtents call would throw. If the read fails with an IOException, the error is
    * reported and null is returned.
    */
   public LayerInputMethod getLayerInputMethod() {

      LatLonRect extents = null;

      if (_byBoundingBoxButton.isSelected()) {  
         extents = _extents;
      }
      else if (_byContainmentButton.isSelected()) {
         // The list filter guarantees this cast for any non-null item.
         extents = ((SelectionSource)_containerMenu.getSelectedItem()).getExtents();
      }
      else {
         // Reached only when neither radio button is selected.
         throw new IllegalStateException("no method selected");
      }

      try {
	 return new NWISLayerInputMethod(I18n.getString("layer.importer.nwis.layername"), extents);
      } 
      catch (IOException e) {
         ErrorReporter.getInstance().reportFileReadException(I18n.getString("error.action.reading.nwis"), _extents, e);
         return null;
      }
   }


   //**********************************************************************
   // java.awt.event.ActionListener method
   //**********************************************************************

   public void actionPerformed(ActionEvent event) {
      // A click on either radio button sets both control groups from the current selection, so the
      // controls for the inactive mode are greyed out.
      if (event.getSource() == _byBoundingBoxButton || 
          event.getSource() == _byContainmentButton) {
         _latRangeEditor.setEnabled(_byBoundingBoxButton.isSelected());
         _lonRangeEditor.setEnabled(_byBoundingBoxButton.isSelected());
         _containerMenu.setEnabled(_byContainmentButton.isSelected());
         _containerLabel.setEnabled(_byContainmentButton.isSelected());
         // Switching modes can change what hasInputMethod answers, so listeners are told.
         _changeSupport.fireChange();
      } 
      else if (event.getSource() == _containerMenu) {
         // Picking or clearing an item changes whether containment mode has an input method.
         _changeSupport.fireChange();
      }
   }


   //**********************************************************************
   // javax.swing.event.ChangeListener method
   //**********************************************************************

   public void stateChanged(ChangeEvent event) {
      // Latitude edits replace the bottom and the height and keep the current left and width. For
      // example, bottom 20 and top 50 give a height of 30.
      if (event.getSource() == _latRangeEditor) {
         _extents.setRect(_latRangeEditor.getValue1(), 
                          _extents.getLeft(AngularUnit.DEGREE),
                          _latRangeEditor.getValue2()-_latRangeEditor.getValue1(),
                          _extents.getWidth(AngularUnit.DEGREE),
                          AngularUnit.DEGREE);
      }
      else if (event.getSource() == _lonRangeEditor) {
         // If value1 is not below value2, the range is taken to cross the ±180° meridian and the
         // width wraps around it. For example, left 170 and right -170 give (180-170)+(180-170) =
         // 20.
         double width;
         if (_lonRangeEditor.getValue1() < _lonRangeEditor.getValue2())
            width = _lonRangeEditor.getValue2()-_lonRangeEditor.getValue1();
         else
            width = (180.0 - _lonRangeEditor.getValue1()) + (180.0 + _lonRangeEditor.getValue2());
         // The width is capped at 359.99. Equal values, such as 30 and 30, take the wrap branch
         // and give 150+210 = 360, which is capped to 359.99.
         _extents.setRect(_extents.getBottom(AngularUnit.DEGREE),
		          _lonRangeEditor.getValue1(),
                          _extents.getHeight(AngularUnit.DEGREE),
                          Math.min(width, 359.99),
                          AngularUnit.DEGREE);
      }
   }



   //**********************************************************************
   // javax.swing.event.ListDataListener methods
   //**********************************************************************

   public void intervalAdded(ListDataEvent e) {}
   public void intervalRemoved(ListDataEvent e) {}

   /**
    * Enables the containment button only while the model is non-empty. If containment mode was
    * active and the list has emptied, doClick selects bounding-box mode and runs actionPerformed,
    * which resets the enabled controls before the change is fired.
    */
   public void contentsChanged(ListDataEvent e) {
      _byContainmentButton.setEnabled(((ListModel)e.getSource()).getSize() > 0);
      if (_byContainmentButton.isSelected() && !_byContainmentButton.isEnabled()) 
         _byBoundingBoxButton.doClick();
      _changeSupport.fireChange();
   }

}
