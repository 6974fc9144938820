package edu.sydario.myworld.mouse;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;

/**
 * This mouse mode shows the data from whichever layer the user clicks on.
 *
 */
public class GetInformationMouseMode extends MapMouseMode
{
  /**
   * Initialize the tool.
   */
  public GetInformationMouseMode (LayerContainer map)
  {
    super(map,
      I18n.getString("mousemode.showinfo.tooltip"),
      ImageFactory.getImageIcon("tools/InfoDisplayTool24.gif"),
	  ImageFactory.getImageCursor(ImageFactory.INFO_CURSOR, "getInfo")
    );
  }

  /**
   * Get a handle to the selected view to highlight it when manipulating the
   * shape.
   */
  public void activate()
  {
    // The selected view is highlighted only while this mode is active. The "highlight" value
    // mirrors that state for the mode's icon.
    super.activate();

    _selectedView = _map.getModel().getSelectedView();
    if(_selectedView != null) {
      _selectedView.setHighlight(true);
      // set highlighter icon for this mode
      putValue("highlight", Boolean.TRUE);
    }

    // set active flag
    _isActive = true;
  }

  /**
   * Release the hold on the selected view and unhighlight it.
   */
  public void deactivate()
  {
    super.deactivate();

    if(_selectedView != null) {
      _selectedView.setHighlight(false);
      // remove highlighter icon for this mode
      putValue("highlight", Boolean.FALSE);
    }

    _selectedView = null;

    // set active flag
    _isActive = false;
  }

  /**
   * When the selection changes maintain the highlight on the selected view.
   */
  public void stateChanged (ChangeEvent e)
  {
    super.stateChanged(e);

    LayerView newSelectedView = ((LayerViewList)e.getSource()).getSelectedView();

    // While inactive, selection changes are ignored; activate picks up the current selection
    // again.
    if (_isActive) {
      // un-highlight the previous selected view
      if (_selectedView != null) {
        _selectedView.setHighlight(false);
        // change this mode's icon
        putValue("highlight", Boolean.FALSE);
      }

      // remember the new selected view
      _selectedView = newSelectedView;

      // highlight the newly selected view
      if (_selectedView != null) {
        _selectedView.setHighlight(true);
        // set highlighter icon for this mode
        putValue("highlight", Boolean.TRUE);
      }
    }
  }

  /**
   * Pass the click on to the layers.
   */
  public void mousePressed (MouseEvent e)
  {
    // identify shape
    LayerViewList model = _map.getModel();
    LayerView layer;
    for (int i = 0; i < model.getSize(); i ++) {
      layer = model.getView(i);
      if (layer.isVisible())
        layer.identify(e.getPoint(), _map.getTransform(), _map.getProjection());
    }

    // suggest to user that they may want to select a layer
    if (model.getSelectedView() == null && _showDialog) {
      // extract list of layers into a strongly typed list
      List layers = new MyArrayList(model.getSize());
      // Layers are listed in model order, so the combo box matches the layer list.
      for (int i = 0; i < model.getSize(); i ++)
        layers.add(model.getView(i));

      // the dialog's combo box and check box
      JComboBox comboBox;
      JCheckBox check;

      // put up a modal dialog and let the user select a layer and toggle
      //  the suggestion in the future
      Box vbox = new Box(BoxLayout.Y_AXIS);
      {
        // select layer
        Box hbox = new Box(BoxLayout.LINE_AXIS);
        {
          JLabel label = new JLabel(
            I18n.getString(
              "mousemode.showinfo.dialog.selectlayer.label.layermenu"));
          comboBox = new MyJComboBox(layers.toArray());

          hbox.add(label);
          hbox.add(Box.createRigidArea(new Dimension(6,0)));
          hbox.add(comboBox);
          hbox.add(Box.createHorizontalGlue());
        }

        // show again checkbox
        Box hbox2 = new Box(BoxLayout.LINE_AXIS);
        {
          check = new JCheckBox(
            I18n.getString(
              "mousemode.showinfo.dialog.selectlayer.button.dontshowagain"));

          // _showDialog is static, so "don't show again" applies to every instance of this mode.
          // The box always starts unchecked, because this block runs only while _showDialog is
          // true.
          check.setSelected(!_showDialog);
          hbox2.add(Box.createHorizontalGlue());
          hbox2.add(check);
          hbox2.add(Box.createHorizontalGlue());
        }

        vbox.add(hbox);
        vbox.add(Box.createRigidArea(new Dimension(0,6)));
        vbox.add(hbox2);
      }

      // put up the dialog
      WindowManager.getInstance().showMessageDialog(
        vbox,
        I18n.getString("mousemode.showinfo.dialog.selectlayer.title"),
        JOptionPane.PLAIN_MESSAGE);

      // select the user's choice
      LayerView choice = (LayerView)comboBox.getSelectedItem();
      // The combo box gives null when there are no layers, and the dialog then selects nothing.
      if (choice != null)
        choice.setSelected(true);

      // reset the showing flag
      _showDialog = !check.isSelected();
    }

    // The modal dialog has closed by this point, so a layer chosen in it receives getInformation
    // for this same click.
    super.mousePressed(e);

    if (model.getSelectedView() != null)
      model.getSelectedView().
        getInformation(
          e.getPoint(), _map.getTransform(), _map.getProjection(),
          e.getModifiers());
  }

  // show the layer selection dialog as-needed (initially)
  private static boolean _showDialog = true;

  // view which is currently highlighted
  private LayerView _selectedView = null;

  // save off if this mode is currently active...
  private boolean _isActive = false;
}
