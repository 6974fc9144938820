/*
 * Lets the user retype an annotation's text in place. A press on annotation text selects that one
 * annotation, opens an edit session on the editor, and lays a JTextField over the text's bounds on
 * the map. Pressing Enter fires the field's action, and actionPerformed then writes the field text
 * back into the selected annotation, removes the field and closes the session. A focus listener
 * built from this mode and the field is attached as well. Each new press first ends any open edit
 * before looking for new text, and activation and deactivation are reported to the editor.
 */
package edu.sydario.myworld.layer.annotation;

import edu.sydario.myworld.event.ActionFocusLostListener;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.mouse.MapMouseMode;
import edu.sydario.myworld.util.I18n;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A mouse mode that allows the user to edit the text of annotation labels.
 */
public class AnnotationTextEditingMouseMode extends MapMouseMode implements ActionListener {
	private AnnotationLayerEditor _editor;
	/**
	 * Holds the in-place editor while an edit is open and is null otherwise; stopEditing relies on
	 * the null to tell whether there is anything to commit.
	 */
	private JTextField _textField;
	
	public AnnotationTextEditingMouseMode(LayerContainer container, AnnotationLayerEditor editor) {
		super(container, I18n.getString("mousemode.edittext.tooltip"), ImageFactory.getImageIcon("tools/TextTool24.gif"), Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		_editor =  editor;
		_textField = null;
	}
	
	public void activate() {
		super.activate();
		_editor.mouseModeActivated(this);
	}
	
	public void deactivate() {
		super.deactivate();
		_editor.mouseModeDeactivated(this);
	}
	
	/**
	 * Commits only when a field is open and exactly one annotation is selected. Clearing
	 * _textField before the editor's stopEditing means a later call, such as a second action from
	 * the same field, finds nothing to commit.
	 */
	private void stopEditing() {
		if (_textField != null && _editor.getSelectedAnnotationCount() == 1) {
			_editor.getSelectedAnnotations()[0].setText(_textField.getText());
			_map.remove(_textField);
			_textField = null;
			_editor.stopEditing(I18n.getString("layer.annotation.editor.action.edittext"));
		}
	}
	
	public void mousePressed(MouseEvent event) {
		super.mousePressed(event);
		if (isEnabled()) {
			// Ends any edit in progress before the selection is cleared, because stopEditing needs
			// exactly one selected annotation to write the text back.
			stopEditing();
			_editor.deselectAllAnnotations();
			EditableAnnotation annotation = _editor.getAnnotationTextAt(event.getPoint());
			if (annotation != null) {
				_editor.deselectAllAnnotations();
				_editor.selectAnnotation(annotation, true);
				// Opens the edit session; stopEditing closes it under the edit-text action name.
				_editor.startEditing();
				_textField = new JTextField(annotation.getText());
				_textField.setFont(annotation.getFont());
				_textField.setMargin(new Insets(1, 1, 1, 1));
				_textField.setHorizontalAlignment(annotation.getTextAlignment());
				_textField.addActionListener(this);
				_textField.applyComponentOrientation(_map.getComponentOrientation());
				_map.add(_textField);
				Rectangle clip = _editor.getSelectedAnnotationBounds().getBounds();
				Insets insets = _textField.getInsets();
				// Places the field so its text area sits over the drawn text: the field's insets
				// are subtracted from the origin and added to the size, plus a couple of pixels.
				// For example, bounds (100, 50, 40, 12) with insets of 2 on every side give (100,
				// 47, 46, 18).
				_textField.setBounds(clip.x - insets.left + 2, clip.y - insets.top - 1, clip.width + (insets.left + insets.right + 2), clip.height + (insets.top + insets.bottom + 2));
				// The event is in map coordinates; converted into the field's own, with the field as
				// its source, so the press lands at the same spot inside the field.
				_textField.dispatchEvent(SwingUtilities.convertMouseEvent(_map, event, _textField));
				// Focus moves to the field so typing goes straight into it.
				_textField.grabFocus();
				_textField.addFocusListener(new ActionFocusLostListener(this, _textField));
			}
		}
	}
	
	public void actionPerformed(ActionEvent event) {
		// Only the current field's action commits; events from any other source are ignored.
		if (event.getSource() == _textField) {
			stopEditing();
		}
	}
}
