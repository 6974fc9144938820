/*
 * Builds an editor for one Selection: a name field, a read-only description styled like a text
 * field, a check box that makes this the view's highlighted selection, and a DatabaseTablePanel
 * over the selection's records. User edits go from actionPerformed into the selection and the
 * view. The panel also listens for property changes on both so that its controls stay current.
 * Frame observation starts in addNotify, once the panel has a frame ancestor. The property
 * listeners added in the constructor are removed when that frame reports it has closed.
 */
package edu.sydario.myworld.selection;

import edu.sydario.myworld.database.DatabaseTablePanel;
import edu.sydario.myworld.event.ActionFocusLostListener;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.OpaqueFrameObserver;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/** Panel to display and edit <code>Selection</code>.
 *
 */
public class SelectionPanel extends JPanel
implements ActionListener, OpaqueFrameObserver, PropertyChangeListener {
  /**
   * The view whose highlighted selection the check box reads and sets.
   */
  private DatabaseLayerView _view;
  private Selection _selection;
  private JTextField _nameField;
  private JLabel _descriptionLabel;
  private JCheckBox _highlightCheckBox;

  public SelectionPanel(DatabaseLayerView view, Selection selection) {
    _view = view;
    _selection = selection;

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    // Create the name field.
    Box nameBox = new Box(BoxLayout.LINE_AXIS);
    JLabel nameLabel = new JLabel(I18n.getString("selection.label.name"));
    _nameField = new JTextField(_selection.getName());
    // Pins the maximum height to the preferred height so the vertical BoxLayout does not stretch
    // the field taller than one line, while the field may still grow wide.
    _nameField.setMaximumSize(new Dimension(_nameField.getMaximumSize().width,
        _nameField.getPreferredSize().height));
    _nameField.addActionListener(this);
    _nameField.addFocusListener(new ActionFocusLostListener(this, _nameField));
    nameLabel.setLabelFor(_nameField);
    nameBox.add(nameLabel);
    nameBox.add(Box.createRigidArea(new Dimension(6, 0)));
    nameBox.add(_nameField);
    nameBox.add(Box.createHorizontalGlue());

    // Create the description label and highlight check box.
    Box descriptionBox = new Box(BoxLayout.LINE_AXIS);
    descriptionBox.setAlignmentY(CENTER_ALIGNMENT);
    JLabel descriptionLabel = new JLabel(I18n.getString("selection.label.description"));
    // Wrapping the text in HTML makes the label render it as an HTML paragraph rather than plain
    // text.
    _descriptionLabel = new JLabel("<html><p>"
       + _selection.getDescription()
       + "</p></html>") {
      // JLabel calls updateUI from its constructor, and Swing calls it again on a look-and-feel
      // change. The text-field colours, font and border are therefore applied at creation and
      // reapplied after each switch.
      public void updateUI() {
        super.updateUI();
        // The label must be opaque for its background colour to be painted.
        setOpaque(true);
        setForeground(UIManager.getColor("TextField.foreground"));
        setBackground(UIManager.getColor("TextField.background"));
        setFont(UIManager.getFont("TextField.font"));
        setBorder(BorderFactory.createCompoundBorder(
            UIManager.getBorder("TextField.border"),
            BorderFactory.createEmptyBorder(1, 1, 1, 1)));
      }
    };
    // Starts checked only when the view's highlighted selection is this same object, compared by
    // identity.
    _highlightCheckBox = new JCheckBox(I18n.getString("selection.button.highlight"), 
        _view.getHighlightedSelection() == _selection);
    _highlightCheckBox.addActionListener(this);
    descriptionBox.add(descriptionLabel);
    descriptionBox.add(Box.createRigidArea(new Dimension(6, 0)));
    descriptionBox.add(_descriptionLabel);
    descriptionBox.add(Box.createRigidArea(new Dimension(5, 0)));
    descriptionBox.add(Box.createHorizontalGlue());
    descriptionBox.add(Box.createRigidArea(new Dimension(5, 0)));
    descriptionBox.add(_highlightCheckBox);

    // Create the table with records in this selection.
    DatabaseTablePanel tablePanel = new DatabaseTablePanel(_selection, _view);
    tablePanel.setConvertAllToSelectionEnabled(false);
    tablePanel.setConvertToLayerEnabled(true);

    // Add the controls to this panel.
    add(nameBox);
    add(Box.createRigidArea(new Dimension(0, 6)));
    add(descriptionBox);
    add(Box.createRigidArea(new Dimension(0, 6)));
    add(tablePanel);
    add(Box.createVerticalGlue());
    setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

    // These registrations are undone in notifyFrameClosed, so a panel whose frame never closes
    // stays registered with both.
    _selection.addPropertyChangeListener(this);
    _view.addPropertyChangeListener(this);

    updateUI();
  }

  /* Extends JComponent.addNotify(). */
  public void addNotify() {
    super.addNotify();

    // addNotify runs when the panel joins a displayable hierarchy, so the frame ancestor is looked
    // up here. The panel then observes that frame and sets its title from the selection name.
    OpaqueFrame frame = WindowManager.getInstance().getFrameAncestor(this);
    frame.addObserver(this);
    updateFrameTitle(frame);
  }

  public Selection getModel() {
    return _selection;
  }

  private void updateFrameTitle(OpaqueFrame frame) {
    frame.setTitle(I18n.getString("selection.frametitle", 
      _selection.getName()));
  }

  /* Implements ActionListener.actionPerformed(). */
  public void actionPerformed(ActionEvent e) {
    // When the name field fires its action, the text is stored on the selection and the frame
    // title is refreshed to match.
    if (e.getSource() == _nameField) {
      _selection.setName(_nameField.getText());
      updateFrameTitle(
        WindowManager.getInstance().getFrameAncestor(this));
    }
    else if (e.getSource() == _highlightCheckBox) {
      // Checking makes this selection the view's highlight; unchecking sets the view's highlight
      // to null.
      _view.setHighlightedSelection(_highlightCheckBox.isSelected() ? _selection : null);
    }
  }

  /* Implements OpaqueFrameObserver.allowFrameClosing(). */
  public boolean allowFrameClosing(OpaqueFrame frame) {
    // This panel never vetoes closing its frame.
    return true;
  }

  /* Implements OpaqueFrameObserver.notifyFrameClosed(). */
  public void notifyFrameClosed(OpaqueFrame frame) {
    // Detaching both listeners on close stops the selection and the view from notifying a panel
    // that is no longer shown.
    _selection.removePropertyChangeListener(this);
    _view.removePropertyChangeListener(this);
  }

  /* Implements PropertyChangeListener.propertyChange(). */
  public void propertyChange(PropertyChangeEvent e) {
    // A name change, whether made in this panel or elsewhere, updates both the text field and the
    // frame title.
    if (e.getPropertyName().equals("name")) {
      _nameField.setText((String) e.getNewValue());
      updateFrameTitle(
        WindowManager.getInstance().getFrameAncestor(this));
    }
    else if (e.getPropertyName().equals("description")) {
      // The new description is wrapped in the same HTML as in the constructor.
      _descriptionLabel.setText("<html><p>"
        + e.getNewValue()
        + "</p></html>");
    }
    else if (e.getPropertyName().equals("highlightedSelection")) {
      // The state is recomputed from the view rather than read from the event, so the box unchecks
      // when another selection becomes highlighted.
      _highlightCheckBox.setSelected(_view.getHighlightedSelection() == _selection);
    }
  }
}
