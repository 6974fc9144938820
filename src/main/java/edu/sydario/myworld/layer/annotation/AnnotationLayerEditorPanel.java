/*
 * Builds the appearance editor for an annotation layer view. It stacks a bar holding declutter and
 * reclutter buttons around an exclude-targets check box, above a text style editor, inside the
 * panel inherited from AbstractLayerEditorPanel. The two buttons act on the layer at once through
 * actionPerformed. The check box and text style are only staged: needsSaving compares them with
 * the layer, and saveChanges writes them back.
 */
package edu.sydario.myworld.layer.annotation;

import edu.sydario.myworld.gui.AbstractLayerEditorPanel;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.TextStyleEditorPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;

public class AnnotationLayerEditorPanel extends AbstractLayerEditorPanel {
    /**
     * The view supplies the layer being edited, plus the projected bounds, projection and
     * transform that declutter needs.
     */
    private AnnotationLayerView _view;
    private JCheckBox _excludeTargetsButton;
    private TextStyleEditorPanel _textStylePanel;
    private JButton _declutterButton;
    private JButton _reclutterButton;

    public AnnotationLayerEditorPanel(AnnotationLayerView view) {
	super(view);

	_view = view;

	Box buttonBar = new Box(BoxLayout.LINE_AXIS);
	
	_declutterButton = new JButton(I18n.getString("layer.annotation.editor.button.declutter"));
	_declutterButton.addActionListener(this);

	_excludeTargetsButton = new JCheckBox(I18n.getString("layer.annotation.button.excludetarget"));
	// The check box starts from the layer's current setting. It has no listener, so its state
	// matters only when needsSaving or saveChanges reads it.
	_excludeTargetsButton.setSelected(_view.getAnnotationLayer().excludeTargets());

	_reclutterButton = new JButton(I18n.getString("layer.annotation.editor.button.reclutter"));
	_reclutterButton.addActionListener(this);
	
	buttonBar.add(_declutterButton);
	buttonBar.add(Box.createRigidArea(new Dimension(6, 0)));
	buttonBar.add(_excludeTargetsButton);
	buttonBar.add(Box.createRigidArea(new Dimension(6, 0)));
	buttonBar.add(_reclutterButton);
	buttonBar.add(Box.createHorizontalGlue());

	buttonBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
							       BorderFactory.createEmptyBorder(4, 4, 4, 4)));
	
	_textStylePanel = new TextStyleEditorPanel();
	// Seeding the style panel with the layer's style keeps needsSaving false until the user
	// changes something.
	_textStylePanel.setTextStyle(_view.getAnnotationLayer().getTextStyle());
	_textStylePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
								     BorderFactory.createEmptyBorder(4, 4, 4, 4)));
	
	add(Box.createRigidArea(new Dimension(0, 1)));
	add(buttonBar);
	add(Box.createRigidArea(new Dimension(0, 1)));
	add(_textStylePanel);
	add(ComponentUtils.createVerticalSuperGlue());

	setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    }

    public void actionPerformed(ActionEvent e) {
	// Each button is handled here; any other event source goes to the superclass handler so its
	// own controls keep working.
	if(e.getSource() == _declutterButton) {
	    _view.getAnnotationLayer().declutter(_view.getProjectedBounds(),
						 _view.getProjection(),
						 _view.getTransform());
	} else if(e.getSource() == _reclutterButton) {
	    _view.getAnnotationLayer().reclutter(_view.getProjection());
	} else super.actionPerformed(e);
    }

    public boolean needsSaving() {
	// A change in the inherited controls is enough; otherwise the panel is dirty when either the
	// check box or the text style differs from the layer.
	if(super.needsSaving()) return true;
	else return _excludeTargetsButton.isSelected() != _view.getAnnotationLayer().excludeTargets() ||
		 !_textStylePanel.getTextStyle().equals(_view.getAnnotationLayer().getTextStyle());
    }

    public void saveChanges() {
	// Inherited changes are applied first, then the two annotation settings.
	super.saveChanges();
	_view.getAnnotationLayer().setExcludeTargets(_excludeTargetsButton.isSelected());
	_view.getAnnotationLayer().setTextStyle(_textStylePanel.getTextStyle());
    }
}

/* eof */
