/*
 * Edits one layer's name, metadata text, lock flag and optional minimum and maximum scale, all
 * read from the layer held by the given view. The constructor copies the layer's current values
 * into Swing widgets. actionPerformed then enables or disables each scale editor as its checkbox
 * is toggled. needsSaving compares the widget state with the layer, and saveChanges writes every
 * widget back to the layer. Empty metadata and unchecked scales become null on save.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.layer.LayerMetadata;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.IntegerValueEditorPanel;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/*** 
 * 
 *  Panel which contains the layer information editor for layers
 *
 */
public class LayerInformationEditorPanel extends JTabbedPane implements ActionListener, EditorPanel {
    private LayerView _view;
    private JTextField _layerNameField;
    private JCheckBox _lockButton;
    private JCheckBox _minScaleButton;
    private IntegerValueEditorPanel _minScaleEditor;
    private JCheckBox _maxScaleButton;
    private IntegerValueEditorPanel _maxScaleEditor;
    private JTextArea _metadataArea;
    /**
     * Calls _view.getLayer() throughout, so both the view and its layer must be non-null here.
     * When addGeneralTab is false the widgets are still built and still used by needsSaving and
     * saveChanges, but they are not shown in this pane.
     */
    public LayerInformationEditorPanel(LayerView view, boolean addGeneralTab) {
        _view = view;        
        // create main box
        Box mainBox = new Box(BoxLayout.Y_AXIS);
        
        // create name panel
        Box nameRow = new Box(BoxLayout.LINE_AXIS);
        JLabel nameLabel = new JLabel(I18n.getString("layer.dialog.editinfo.label.layername"));
        _layerNameField = new JTextField(_view.getLayer().getName());
        nameLabel.setLabelFor(_layerNameField);
        // A maximum width of Short.MAX_VALUE lets the field stretch across the row in the
        // BoxLayout. Pinning the maximum height to the preferred height stops it growing
        // vertically.
        _layerNameField.setMaximumSize(new Dimension(Short.MAX_VALUE, _layerNameField.getPreferredSize().height));
        nameRow.add(nameLabel);
        nameRow.add(Box.createRigidArea(new Dimension(6, 0)));
        nameRow.add(_layerNameField);
        nameRow.add(Box.createHorizontalGlue());

        // create metadata panel
        Box metadataRow = new Box(BoxLayout.LINE_AXIS);
        JLabel metadataLabel = new JLabel(I18n.getString("layer.dialog.editinfo.label.metadata"));
        metadataLabel.setAlignmentY(Box.TOP_ALIGNMENT);
        // The scroll pane's preferred size of 300 by 150 sets the visible area, so the 3 rows and
        // 1 column given here only matter for the area's own preferred size.
        _metadataArea = new JTextArea(3, 1);
        if(_view.getLayer().getMetadata() != null) {
            _metadataArea.setText(_view.getLayer().getMetadata().getText());            
        }
        _metadataArea.setMargin(new Insets(2, 4, 2, 4));
        JScrollPane metadataScroll = new JScrollPane(_metadataArea);
        metadataScroll.setPreferredSize(new Dimension(300, 150));
        metadataScroll.setAlignmentY(Box.TOP_ALIGNMENT);
        // Deferred with invokeLater so the scroll happens after the pending layout work. The area
        // then shows the start of a long metadata text once the panel appears.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _metadataArea.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
            }
        });
        metadataRow.add(metadataLabel);
        metadataRow.add(Box.createRigidArea(new Dimension(6, 0)));
        metadataRow.add(metadataScroll);
        // Gives the name label the metadata label's preferred size so both fields start at the
        // same x. For example, if the metadata label is 60 px wide and the name label is 45 px,
        // both end up 60 px wide.
        nameLabel.setPreferredSize(new Dimension(metadataLabel.getPreferredSize()));
        
        // create lock panel
        Box lockRow = new Box(BoxLayout.LINE_AXIS);
        _lockButton = new JCheckBox(I18n.getString("layer.dialog.editinfo.button.lock"), _view.getLayer().isLocked());
        lockRow.add(_lockButton);
        lockRow.add(Box.createHorizontalGlue());
        
        // create scale panel
        Box scaleBox = new Box(BoxLayout.Y_AXIS);
        Box minScaleRow = new Box(BoxLayout.LINE_AXIS);
        _minScaleButton = new JCheckBox(I18n.getString("layer.dialog.editinfo.button.minscale"));
        _minScaleButton.addActionListener(this);
        // The editor accepts values from 1 to Integer.MAX_VALUE and starts at 1000. A layer
        // without a minimum scale therefore gets 1 : 1000 if the user ticks the box without typing
        // a value.
        _minScaleEditor = new IntegerValueEditorPanel(1000, 1, Integer.MAX_VALUE);
        _minScaleEditor.getLeftLabel().setText("1 :");
        // A null minimum scale means the layer has no lower limit. The checkbox stays unticked and
        // the editor stays disabled until it is ticked.
        if(_view.getLayer().getMinimumScale() != null) {
            _minScaleButton.setSelected(true);
            _minScaleEditor.setValue(_view.getLayer().getMinimumScale().intValue());
        } else {
            _minScaleEditor.setEnabled(false);
        }
        minScaleRow.add(_minScaleButton);
        minScaleRow.add(Box.createRigidArea(new Dimension(6, 0)));
        minScaleRow.add(_minScaleEditor);
        minScaleRow.add(Box.createHorizontalGlue());
        Box maxScaleRow = new Box(BoxLayout.LINE_AXIS);
        _maxScaleButton = new JCheckBox(I18n.getString("layer.dialog.editinfo.button.maxscale"));
        _maxScaleButton.addActionListener(this);
        // For the maximum scale, the untouched default is 1 : 1000000000.
        _maxScaleEditor = new IntegerValueEditorPanel(1000000000, 1, Integer.MAX_VALUE);
        _maxScaleEditor.getLeftLabel().setText("1 :");
        if(_view.getLayer().getMaximumScale() != null) {
            _maxScaleButton.setSelected(true);
            _maxScaleEditor.setValue(_view.getLayer().getMaximumScale().intValue());
        } else {
            _maxScaleEditor.setEnabled(false);
        }
        maxScaleRow.add(_maxScaleButton);
        maxScaleRow.add(Box.createRigidArea(new Dimension(6, 0)));
        maxScaleRow.add(_maxScaleEditor);
        maxScaleRow.add(Box.createHorizontalGlue());
        // Both checkboxes get the wider of the two preferred widths so that the two "1 :" editors
        // line up in one column.
        int maxButtonWidth = Math.max(_minScaleButton.getPreferredSize().width, _maxScaleButton.getPreferredSize().width);
        _minScaleButton.setPreferredSize(new Dimension(maxButtonWidth, _minScaleButton.getPreferredSize().height));
        _maxScaleButton.setPreferredSize(new Dimension(maxButtonWidth, _maxScaleButton.getPreferredSize().height));
        scaleBox.add(minScaleRow);
        scaleBox.add(maxScaleRow);
        scaleBox.setBorder(BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)), I18n.getString("layer.dialog.editinfo.label.scalerange")));
        
        // add panels to main box
        mainBox.add(nameRow);
        mainBox.add(Box.createRigidArea(new Dimension(0, 6)));
        mainBox.add(metadataRow);
        mainBox.add(Box.createRigidArea(new Dimension(0, 4)));
        mainBox.add(lockRow);
        mainBox.add(Box.createRigidArea(new Dimension(0, 8)));
        mainBox.add(scaleBox);
        
        // add main box as the general tab
        mainBox.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        if(addGeneralTab) {
            addTab(I18n.getString("layer.dialog.editinfo.tab.general"), mainBox);
        }
    }
    
    /**
     * Only switches the editor's enabled state to follow its checkbox. needsSaving and saveChanges
     * read the checkbox, not the enabled state.
     */
    public void actionPerformed(ActionEvent event) {
        if(event.getSource() == _minScaleButton) {
            _minScaleEditor.setEnabled(_minScaleButton.isSelected());
        } else if(event.getSource() == _maxScaleButton) {
            _maxScaleEditor.setEnabled(_maxScaleButton.isSelected());
        }
    }
    
    /**
     * Returns true at the first field that differs from the layer. For example, with a layer
     * minimum of 5000, the box ticked and the editor at 5000, nothing changes, but an editor value
     * of 4000 returns true.
     */
    public boolean needsSaving() {
        if(!(_layerNameField.getText().equals(_view.getLayer().getName()))) {
            return true;
        } else if(_view.getLayer().isLocked() != _lockButton.isSelected()) {
            return true;
        } else if((_view.getLayer().getMetadata() == null && _metadataArea.getText().length() > 0)
                || (_view.getLayer().getMetadata() != null && !(_view.getLayer().getMetadata().getText().equals(_metadataArea.getText())))) {
            return true;
        } else if(_view.getLayer().getMinimumScale() != null) {
            if(!_minScaleButton.isSelected() || _view.getLayer().getMinimumScale().intValue() != _minScaleEditor.getValue()) {
                return true;
            }
        } else if(_minScaleButton.isSelected()) {
            return true;
        } if(_view.getLayer().getMaximumScale() != null) {
            if(!_maxScaleButton.isSelected() || _view.getLayer().getMaximumScale().intValue() != _maxScaleEditor.getValue()) {
                return true;
            }
        } else if(_maxScaleButton.isSelected()) {
            return true;
        }
        return false;
    }
    
    public String getConfirmSaveChangesMessage() {
        return I18n.getString("layer.dialog.editinfo.confirmsavechanges.message");
    }
    
    /**
     * Writes every field whether or not needsSaving reports a change. An empty area stores null
     * metadata, which matches how needsSaving treats null as empty. Whitespace-only text is not
     * empty and is stored as metadata.
     */
    public void saveChanges() {
        _view.getLayer().setName(_layerNameField.getText());
        _view.getLayer().setLocked(_lockButton.isSelected());
        if(_metadataArea.getText().length() > 0) {
            _view.getLayer().setMetadata(new LayerMetadata(_metadataArea.getText()));
        } else {
            _view.getLayer().setMetadata(null);
        }
        // An unticked checkbox clears the limit to null, and whatever value is left in the
        // disabled editor is discarded.
        if(_minScaleButton.isSelected()) {
            _view.getLayer().setMinimumScale(new Integer(_minScaleEditor.getValue()));
        } else {
            _view.getLayer().setMinimumScale(null);
        }
        if(_maxScaleButton.isSelected()) {
            _view.getLayer().setMaximumScale(new Integer(_maxScaleEditor.getValue()));
        } else {
            _view.getLayer().setMaximumScale(null);
        }
    }
}
