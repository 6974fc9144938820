/*
 * Provides the Swing editor for a graticule view's appearance: a bounded spacing field and three
 * alpha-capable colour editors, each seeded from the view when the panel is built. needsSaving
 * compares the editors with the view. saveChanges pushes the edited values into the view through
 * its setters, which fire property changes and invalidate the view only for values that differ.
 */
package edu.sydario.myworld.layer.graticule;

import edu.sydario.myworld.gui.AbstractLayerEditorPanel;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.ColorEditorPanel;
import edu.sydario.myworld.util.gui.DoubleValueEditorPanel;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

public	class	GraticuleLayerEditorPanel	extends	AbstractLayerEditorPanel
{
	private GraticuleLayerView _view;
	private	DoubleValueEditorPanel	_spacingEditor;
	private ColorEditorPanel  _lineColorEditor;
	private	ColorEditorPanel	_equatorColorEditor;
	private	ColorEditorPanel	_dateLineColorEditor;
	
	public	GraticuleLayerEditorPanel(GraticuleLayerView	view)
	{
		super(view);
		_view = view;
		//add component for changing grid spacing
		_spacingEditor = new DoubleValueEditorPanel(view.getSpacing(), 0.1f, 90);
		_spacingEditor.getLeftLabel().setText(I18n.getString("layer.graticule.degree"));
		_spacingEditor.getRightLabel().setText("°");
		_spacingEditor.add(Box.createHorizontalGlue());
		_spacingEditor.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
		
		//add component for changing grid color
		
			Box	colorPanel	=new	Box(BoxLayout.Y_AXIS);
			// All three colour editors share one dialog title and let the alpha be edited with a
			// slider, so grid lines can be translucent.
			_lineColorEditor = new	ColorEditorPanel(view.getLineColor(), I18n.getString("layer.graticule.linecolor"),I18n.getString("layer.graticule.frame.editcolor.title"), ColorEditorPanel.EDIT_ALPHA_WITH_SLIDER, 4);
			_equatorColorEditor = new	ColorEditorPanel(view.getEquatorColor(),	I18n.getString("layer.graticule.equatorcolor"),I18n.getString("layer.graticule.frame.editcolor.title"), ColorEditorPanel.EDIT_ALPHA_WITH_SLIDER, 4);
			_dateLineColorEditor = new	ColorEditorPanel(view.getDatelineColor(),	I18n.getString("layer.graticule.datelinecolor"),	I18n.getString("layer.graticule.frame.editcolor.title"), ColorEditorPanel.EDIT_ALPHA_WITH_SLIDER, 4);
			colorPanel.add(_lineColorEditor);
			colorPanel.add(Box.createRigidArea(new	Dimension(0, 10)));
			colorPanel.add(_equatorColorEditor);
			colorPanel.add(Box.createRigidArea(new	Dimension(0, 10)));
			colorPanel.add(_dateLineColorEditor);
			colorPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));

		//add components to the panel
		add(Box.createRigidArea(new	Dimension(0,1)));
		add(_spacingEditor);
		add(Box.createRigidArea(new	Dimension(0,1)));
		add(colorPanel);
		add(ComponentUtils.createVerticalSuperGlue());
		
	}
	
	public boolean needsSaving()
	{
		if (super.needsSaving())
		{
			return true;
		}
		// Spacing is compared at the view's float precision. Any difference in spacing or in one of the three colours
		// counts as an unsaved edit.
		return   (float)_spacingEditor.getValue() != _view.getSpacing()
			|| !_lineColorEditor.getColor().equals(_view.getLineColor())
			|| !_equatorColorEditor.getColor().equals(_view.getEquatorColor())
			|| !_dateLineColorEditor.getColor().equals(_view.getDatelineColor());
	}
	
	public void saveChanges()
	{
		// The base class saves its own settings first. Each of the four setters below fires its
		// own property change when its value differs.
		super.saveChanges();
		// The editor returns a double. Casting to float matches the cast in needsSaving, so after
		// saving, the spacing no longer counts as an unsaved edit.
		_view.setSpacing((float)_spacingEditor.getValue());
		_view.setLineColor(_lineColorEditor.getColor());
		_view.setEquatorColor(_equatorColorEditor.getColor());
		_view.setDatelineColor(_dateLineColorEditor.getColor());	
	}
}
