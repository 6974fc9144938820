/*
 * Lets the user pick a numeric value against the numeric data map in slot 0 of an appearance map.
 * The panel shows a strip of class colour swatches over a range bar, an eyedropper area, a colour
 * swatch, a number editor and a button that opens the map's own editor. Typing, pressing and
 * dragging all pass through setValue(double), which updates the swatch and the editor, can widen
 * the map's range after a yes/no dialog, and repaints the value marker. Registered listeners are
 * told only when the map itself changes: when its range is widened or when it is replaced after
 * editing.
 */
package edu.sydario.myworld.layer.grid.editor;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.gui.NumericRangePanel;
import edu.sydario.myworld.database.maps.AppearanceMap;
import edu.sydario.myworld.database.maps.AppearanceMapImpl;
import edu.sydario.myworld.database.maps.NumericDataMap;
import edu.sydario.myworld.database.stats.StatsFactory;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.NumericClassifier;
import edu.sydario.myworld.util.gui.ClassifiedLayout;
import edu.sydario.myworld.util.gui.DoubleValueEditorPanel;
import edu.sydario.myworld.util.gui.FixedSizeIcon;
import edu.sydario.myworld.util.gui.SimpleComponent;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputListener;

public class NumericValueSelectorPanel extends GridValueSelectorPanel implements ActionListener,
																																							 ChangeListener,
																																							 MouseInputListener {
	
	/**
	 * Every legend icon, in the class strip and in the swatch, is forced to this size, and its
	 * height also sets the height of the value marker.
	 */
	private static final Dimension COLOR_ICON_SIZE = new Dimension(16, 16);
	
	private JComponent _colorPanel;
	
	private NumericRangePanel _rangePanel;
	
	private JLabel _colorLabel;
	
	private DoubleValueEditorPanel _valueEditor;
	
	private JButton _editColorsButton;
	
	public NumericValueSelectorPanel(GridLayer layer, AppearanceMap appearanceMap) {
		super(layer, appearanceMap);
		
		// Slot 0 must hold a NumericDataMap or the cast fails. The constructor reads it once to
		// build the layout, while later methods read slot 0 again because actionPerformed can
		// replace it.
		NumericDataMap map = (NumericDataMap)_appearanceMap.getMap(0);
		
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		// create a panel to hold the color range and assign a classified layout..
		Box graphicPanel = new Box(BoxLayout.Y_AXIS);
		// The listeners are attached to graphicPanel, so in mousePressed and mouseDragged
		// e.getSource() is graphicPanel and clicks are scaled against its width.
		graphicPanel.addMouseListener(this);
		graphicPanel.addMouseMotionListener(this);
		graphicPanel.setCursor(ImageFactory.getImageCursor(ImageFactory.GRID_EYEDROPPER_CURSOR,
				"gridEyedropper"));
		// The layout gets a clone of the map's classifier. actionPerformed builds a new layout
		// from a fresh clone after the map is edited.
		_colorPanel = new SimpleComponent(new ClassifiedLayout(
				(NumericClassifier)map.getClassifier().clone())) {
			public void paint(Graphics g) {
				super.paint(g);
				
				// draw an indicator at the current value.
				NumericDataMap map = (NumericDataMap)_appearanceMap.getMap(0);
				// The marker position is the value's fraction of [min, max] scaled to width - 1.
				// For example, min 0, max 100, value 25 and width 201 give 0.25 * 200 = 50.
				int x = (int)StrictMath.round(((_valueEditor.getValue() - map.getMinimum())
						/ (map.getMaximum() - map.getMinimum())) * (getWidth() - 1));
				g.setColor(Color.black);
				// The rectangle spans x - 1 to x + 2 and runs one pixel below the icon height.
				g.drawRect(x - 1, 0, 3, COLOR_ICON_SIZE.height + 1);
			}
		};
		
		// populate the panel with labels that reference our map.
		for (int i = 0; i < map.getClassCount(); i++) {
			// get the color icon and make sure it's properly sized.
			Icon colorIcon = map.getResultType().getLegendIcon(map.getClassResultValue(i));
			((FixedSizeIcon)colorIcon).setSize(COLOR_ICON_SIZE);
			
			// One label per class, in class order, laid out by the ClassifiedLayout.
			JLabel label = new JLabel(colorIcon);
			label.setAlignmentY(0.5f);
			_colorPanel.add(label);
		}
		
		// Shows the map's minimum and maximum. actionPerformed later resets both and the format
		// from an edited map.
		_rangePanel = new NumericRangePanel(map.getMinimum(), map.getMaximum(), map);
		
		graphicPanel.add(_colorPanel);
		graphicPanel.add(_rangePanel);
		
		JLabel iconLabel = new JLabel(ImageFactory.getImageIcon("tools/Eyedropper24.gif"));
		
		// The starting value is the midpoint of the range. For example, min 10 and max 30 give 20.
		double value = ((map.getMaximum() - map.getMinimum()) / 2) + map.getMinimum();
		Icon colorIcon = map.getResultType().getLegendIcon(map.mapDatum(new Double(value)));
		((FixedSizeIcon)colorIcon).setSize(COLOR_ICON_SIZE);
		_colorLabel = new JLabel(colorIcon);
		_colorLabel.setBorder(BorderFactory.createLineBorder(Color.black));
		// The editor accepts any double, so values outside the map's range are dealt with in
		// setValue.
		_valueEditor = new DoubleValueEditorPanel(value, -Double.MAX_VALUE, Double.MAX_VALUE);
		// Each edit arrives in stateChanged and goes on to setValue.
		_valueEditor.addChangeListener(this);
		_editColorsButton = new JButton(I18n
				.getString("layer.grid.editor.numeric.button.editvalues"));
		_editColorsButton.addActionListener(this);
		
		// populate ourself.
		add(graphicPanel);
		add(Box.createRigidArea(new Dimension(6, 0)));
		add(iconLabel);
		add(Box.createRigidArea(new Dimension(6, 0)));
		add(_colorLabel);
		add(Box.createRigidArea(new Dimension(2, 0)));
		add(_valueEditor);
		add(Box.createHorizontalGlue());
		add(_editColorsButton);
		
		setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
	}
	
	public void setValue(double value) {
		// update the displays.
		Icon colorIcon = _appearanceMap.getResultType(0).getLegendIcon(
				_appearanceMap.getMap(0).mapDatum(new Double(value)));
		((FixedSizeIcon)colorIcon).setSize(COLOR_ICON_SIZE);
		_colorLabel.setIcon(colorIcon);
		
		// NaN means no value. The swatch, marker and value editor are cleared, and the map is left alone.
		if (!Double.isNaN(value)) {
			// update the value editor, if necessary.
			if (value != _valueEditor.getValue()) {
				// The editor is written only when its value differs, so a value that came from the
				// editor is not pushed back into it.
				_valueEditor.setValue(value);
			}
			
			// make sure that the specified value isn't out of range.
			NumericDataMap map = (NumericDataMap)_appearanceMap.getMap(0);
			// The user is asked whether to widen the range. On yes, only the exceeded bound moves:
			// with min 0, max 100 and value 120, the maximum becomes 120. On no, the map stays as
			// it is while the editor keeps 120.
			if (value < map.getMinimum() || value > map.getMaximum()) {
				if (WindowManager.getInstance().showConfirmDialog(
						I18n.getString("layer.grid.editor.numeric.dialog.outofrange.message"),
						I18n.getString("layer.grid.editor.numeric.dialog.outofrange.title"),
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
					// we need to expand the range. modify the map appropriately.
					if (value < map.getMinimum()) {
						map.setMinimum(value);
					}
					if (value > map.getMaximum()) {
						map.setMaximum(value);
					}
					
					// update the display.
					_colorPanel.revalidate();
					_rangePanel.setMinimum(map.getMinimum());
					_rangePanel.setMaximum(map.getMaximum());
					
					// Listeners hear of this only when the map's range has actually changed.
					_changeSupport.fireChange();
				}
			}
			
		} else if (!Double.isNaN(_valueEditor.getValue())) {
			// NaN never equals itself, so the inequality test above cannot guard this path, and
			// the editor's own NaN state is checked instead.
			_valueEditor.setValue(value);
		}
		
		// Moves the marker drawn in the strip's paint method.
		_colorPanel.repaint();
	}
	
	/**
	 * The editor works on a clone, so a cancelled dialog leaves slot 0 untouched.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == _editColorsButton) {
			// present the numeric data map editor.
			NumericDataMap map = (NumericDataMap)_appearanceMap.getMap(0).clone();
			// The clone is given the selected field and its statistics. With no field selected it
			// gets FieldInformation.NULL and no statistics.
			int field = _appearanceMap.getSelectedFieldIndex(0);
			if (field >= 0) {
				map.setFieldInformation(_layer.getFieldInformation(field), StatsFactory
						.getFieldStatistics(_layer, field));
			} else {
				map.setFieldInformation(FieldInformation.NULL, null);
			}
			if (WindowManager.getInstance().showConfirmDialog(map.getEditor(),
					I18n.getString("layer.grid.editor.numeric.dialog.editvalues.title"),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
				// update the colors map to match the modified numeric data map.
				_colorPanel.removeAll();
				// The swatch strip is rebuilt from the edited map's classes and classifier.
				_colorPanel.setLayout(new ClassifiedLayout((NumericClassifier)map.getClassifier()
						.clone()));
				for (int i = 0; i < map.getClassCount(); i++) {
					// get the color icon and make sure it's properly sized.
					Icon colorIcon = map.getResultType().getLegendIcon(map.getClassResultValue(i));
					((FixedSizeIcon)colorIcon).setSize(COLOR_ICON_SIZE);
					
					JLabel label = new JLabel(colorIcon);
					label.setAlignmentY(0.5f);
					_colorPanel.add(label);
				}
				_colorPanel.revalidate();
				
				// update the range panel.
				_rangePanel.setMinimum(map.getMinimum());
				_rangePanel.setMaximum(map.getMaximum());
				_rangePanel.setFormat(map);
				
				// update the value editor, if necessary.
				if (Double.isNaN(_valueEditor.getValue())) {
					// A NaN value is replaced with the midpoint of the new range, so the swatch
					// below has a number to map.
					_valueEditor.setValue(((map.getMaximum() - map.getMinimum()) / 2)
							+ map.getMinimum());
				}
				
				// update the color panel.
				_colorPanel.repaint();
				
				// update the display.
				Icon colorIcon = map.getResultType().getLegendIcon(
						map.mapDatum(new Double(_valueEditor.getValue())));
				((FixedSizeIcon)colorIcon).setSize(COLOR_ICON_SIZE);
				_colorLabel.setIcon(colorIcon);
				
				// finally, update our appearance map, and be finished!
				((AppearanceMapImpl)_appearanceMap).setMap(0, map);
				// Slot 0 now holds the edited clone, and listeners are told the map changed.
				_changeSupport.fireChange();
			}
		}
	}
	
	public void stateChanged(ChangeEvent e) {
		// Only the number editor is a source here.
		if (e.getSource() == _valueEditor) {
			setValue(_valueEditor.getValue());
		}
	}
	
	public void mousePressed(MouseEvent e) {
		NumericDataMap map = (NumericDataMap)_appearanceMap.getMap(0);
		// The x position is clamped to [0, width] and mapped linearly onto [min, max]. For
		// example, width 200, x 50, min 0 and max 100 give 25, and dragging past either edge gives
		// min or max.
		double width = ((Component)e.getSource()).getWidth();
		double x = StrictMath.max(0, StrictMath.min(e.getX(), width));
		setValue((x / width) * (map.getMaximum() - map.getMinimum()) + map.getMinimum());
	}
	
	public void mouseReleased(MouseEvent e) {}
	
	public void mouseClicked(MouseEvent e) {}
	
	public void mouseEntered(MouseEvent e) {}
	
	public void mouseExited(MouseEvent e) {}
	
	public void mouseDragged(MouseEvent e) {
		NumericDataMap map = (NumericDataMap)_appearanceMap.getMap(0);
		double width = ((Component)e.getSource()).getWidth();
		// Same mapping as mousePressed, so dragging updates the value as the mouse moves.
		double x = StrictMath.max(0, StrictMath.min(e.getX(), width));
		setValue((x / width) * (map.getMaximum() - map.getMinimum()) + map.getMinimum());
	}
	
	public void mouseMoved(MouseEvent e) {}
	
	public Object getValue() {
		// NaN in the editor means no value, and that is reported as null.
		if (Double.isNaN(_valueEditor.getValue())) {
			return null;
		} else {
			return new Double(_valueEditor.getValue());
		}
	}
	
	public void setValue(Object value) {
		// A null or non-Number descriptor becomes NaN, which clears the editor while leaving the
		// map unchanged.
		if (value == null || !(value instanceof Number)) {
			setValue(Double.NaN);
		} else {
			setValue(((Number)value).doubleValue());
		}
	}
	
}
