/*
 * A vertical Swing panel that edits a DotDensityDataMap's units per count, total count, dot shape,
 * dot size and colour, and keeps the editors and the map in step in both directions. Edits in the
 * child editors reach stateChanged or actionPerformed, which write them into the map. Property
 * changes from the map reach propertyChange, which writes them back into the editors. The size is
 * shown as a 0–100 percentage, converted to and from the map's size through
 * SizeResultType.DEFAULT_SIZE_FACTORY.
 */
package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.gui.ShapeGenerator;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.ColorEditorPanel;
import edu.sydario.myworld.util.gui.DoubleValueEditorPanel;
import edu.sydario.myworld.util.gui.IntegerValueEditorPanel;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DotDensityDataMapEditorPanel extends Box
												implements ActionListener,
														   ChangeListener,
														   PropertyChangeListener
{
	/**
	 * The map being edited; the panel registers as its property change listener at the end of the
	 * constructor.
	 */
	private DotDensityDataMap _dataMap;
	private DoubleValueEditorPanel _unitsEditor;
	private DoubleValueEditorPanel _countEditor;
	private JComboBox _shapeMenu;
	private IntegerValueEditorPanel _sizeEditor;
	/**
	 * Preview of the current shape at the current size; it is refreshed whenever the shape or the
	 * size changes.
	 */
	private JLabel _sizeLabel;
	private ColorEditorPanel _colorEditor;


	/**
	 * Seeds every editor from the map's current values, then lays the editors out top to bottom
	 * with fixed gaps between them.
	 */
	protected DotDensityDataMapEditorPanel(DotDensityDataMap aDataMap) {
		super(BoxLayout.Y_AXIS);

		_dataMap = aDataMap;

		// The units per count may range from 0 to Double.MAX_VALUE and shows one decimal place;
		// the label text takes the result type's name as its argument.
		_unitsEditor = new DoubleValueEditorPanel(_dataMap.getUnitsPerCount(), 0, Double.MAX_VALUE);
		_unitsEditor.setDecimalPlaces(1);
		_unitsEditor.getLeftLabel().setText(I18n.getString("database.maps.dotdensity.label.units", _dataMap.getResultType().getName()));
		_unitsEditor.addChangeListener(this);
		_unitsEditor.add(Box.createRigidArea(new Dimension(5, 0)));
		_unitsEditor.add(new JLabel(_dataMap.getUnits()));
		_unitsEditor.add(Box.createHorizontalGlue());

		// The total count has the same range but shows no decimals, so it reads as a whole number.
		_countEditor = new DoubleValueEditorPanel(_dataMap.getTotalCount(), 0, Double.MAX_VALUE);
		_countEditor.setDecimalPlaces(0);
		_countEditor.getLeftLabel().setText(I18n.getString("database.maps.dotdensity.label.totalcount"));
		_countEditor.addChangeListener(this);
		_countEditor.add(Box.createHorizontalGlue());

		Box shapeMenuBox = new Box(BoxLayout.LINE_AXIS);
		JLabel shapeMenuLabel = new JLabel(I18n.getString("database.maps.dotdensity.label.shape"));
		// Only non-blank shape generators are offered, drawn by the shape cell renderer.
		_shapeMenu = new MyJComboBox(ShapeGenerator.getAllNonBlankShapeGenerators());
		shapeMenuLabel.setLabelFor(_shapeMenu);
		_shapeMenu.setRenderer(new ShapeResultType.ShapeCellRenderer());
		// The menu is widened by its own minimum height, so a 100x20 minimum becomes 120 wide;
		// setting the maximum as well keeps BoxLayout from stretching it.
		Dimension max = _shapeMenu.getMinimumSize();
		max.width += max.height;
		_shapeMenu.setPreferredSize(max);
		_shapeMenu.setMaximumSize(max);
		// The selection is cleared while no listener is attached; the map's shape is selected at
		// the end of the constructor, once the preview box exists.
		_shapeMenu.setSelectedItem(null);
		_shapeMenu.addActionListener(this);
		shapeMenuBox.add(shapeMenuLabel);
		shapeMenuBox.add(Box.createRigidArea(new Dimension(6, 0)));
		shapeMenuBox.add(_shapeMenu);
		shapeMenuBox.add(Box.createHorizontalGlue());

		Box sizeBox = new Box(BoxLayout.LINE_AXIS);

		// The slider runs from 0 to 100 percent, starting from the map's size converted by
		// getValuePercent.
		_sizeEditor = new IntegerValueEditorPanel(SizeResultType.DEFAULT_SIZE_FACTORY.getValuePercent(_dataMap.getSize()), 0, 100, true);
		_sizeEditor.getLeftLabel().setText(I18n.getString("database.maps.dotdensity.label.size"));
		_sizeEditor.getSlider().setMajorTickSpacing(20);
		_sizeEditor.getSlider().setMinorTickSpacing(10);
		_sizeEditor.getSlider().setPaintTicks(true);
		_sizeEditor.getSlider().setPaintLabels(true);
		_sizeEditor.getRightLabel().setText("%");
		_sizeEditor.addChangeListener(this);

		// A white, black-bordered box that holds the preview; actionPerformed fixes its size.
		Box sizeLabelBox = new Box(BoxLayout.LINE_AXIS);
		sizeLabelBox.setBorder(BorderFactory.createLineBorder(Color.black));
		sizeLabelBox.setBackground(Color.white);

		_sizeLabel = new JLabel(_dataMap.getShape().generate(_dataMap.getSize()));
		_sizeLabel.setAlignmentY(0.5f);
		sizeLabelBox.add(Box.createHorizontalGlue());
		sizeLabelBox.add(_sizeLabel);
		sizeLabelBox.add(Box.createHorizontalGlue());
		sizeLabelBox.setAlignmentY(0.5f);

		sizeBox.add(_sizeEditor);
		sizeBox.add(Box.createRigidArea(new Dimension(12, 0)));
		sizeBox.add(sizeLabelBox);
		sizeBox.add(Box.createHorizontalGlue());


		_colorEditor = new ColorEditorPanel(_dataMap.getColor(),
											I18n.getString("database.maps.dotdensity.label.color"),
											I18n.getString("database.maps.dotdensity.label.color.framtitle"),
											ColorEditorPanel.DONT_EDIT_ALPHA, SwingConstants.LEFT);
		_colorEditor.addChangeListener(this);

		this.add(_unitsEditor);
		this.add(Box.createRigidArea(new Dimension(0, 12)));
		this.add(_countEditor);
		this.add(Box.createRigidArea(new Dimension(0, 12)));
		this.add(shapeMenuBox);
		this.add(Box.createRigidArea(new Dimension(0, 10)));
		this.add(sizeBox);
		this.add(Box.createRigidArea(new Dimension(0, 10)));
		this.add(_colorEditor);
		this.add(Box.createVerticalGlue());

		// The listener is attached by now, so this selection runs actionPerformed, which sizes the
		// preview box for the chosen shape.
		_shapeMenu.setSelectedItem(_dataMap.getShape());

		// Registered last, because propertyChange writes into editors that must already exist.
		_dataMap.addPropertyChangeListener(this);
	}


	//***************************************************************************
	//
	// Interface ActionListener

	public void actionPerformed(ActionEvent e) {
		// Only the shape menu is handled.
		if (e.getSource() == _shapeMenu) {
			_dataMap.setShape((ShapeGenerator)_shapeMenu.getSelectedItem());
			_sizeLabel.setIcon(_dataMap.getShape().generate(_dataMap.getSize()));
			JComponent parent = (JComponent)_sizeLabel.getParent();
			// The box is sized from the shape drawn at 100 percent plus 7 pixels, so a 20x20 icon
			// gives a 27x27 box. The box therefore keeps one size while the slider changes the
			// dot, and setting the minimum, preferred and maximum sizes pins it under BoxLayout.
			Icon sizeIcon = _dataMap.getShape().generate(SizeResultType.DEFAULT_SIZE_FACTORY.getPercentValue(100));
			Dimension size = new Dimension(sizeIcon.getIconWidth() + 7, sizeIcon.getIconHeight() + 7);
			parent.setMaximumSize(size);
			parent.setPreferredSize(size);
			parent.setMinimumSize(size);
		}
	}


	//***************************************************************************
	//
	// Interface ChangeListener

	public void stateChanged(ChangeEvent event) {
		// Each branch writes the value of the editor that fired into the matching property of the
		// map.
		if (event.getSource() == _unitsEditor) {
			_dataMap.setUnitsPerCount(_unitsEditor.getValue());
		} else if (event.getSource() == _countEditor) {
			_dataMap.setTotalCount(_countEditor.getValue());
		} else if (event.getSource() == _sizeEditor) {
			// The slider's percentage is converted back to a map size, and the preview is redrawn
			// at that size.
			_dataMap.setSize(SizeResultType.DEFAULT_SIZE_FACTORY.getPercentValue(_sizeEditor.getValue()));
			_sizeLabel.setIcon(_dataMap.getShape().generate(_dataMap.getSize()));
		} else if (event.getSource() == _colorEditor) {
			_dataMap.setColor(_colorEditor.getColor());
		}
	}


	//***************************************************************************
	//
	// Interface PropertyChangeListener

	public void propertyChange(PropertyChangeEvent event) {
		// After the units per count changes, the total count is read again from the map. The count
		// editor's listener is detached around the update so that stateChanged does not write that
		// value back into the map.
		if (event.getPropertyName().equals("dataUnitsPerCount")) {
			_unitsEditor.setValue(((Number)event.getNewValue()).doubleValue());
			_countEditor.removeChangeListener(this);
			_countEditor.setValue(_dataMap.getTotalCount());
			_countEditor.addChangeListener(this);
		} else if (event.getPropertyName().equals("shape")) {
			_shapeMenu.setSelectedItem(event.getNewValue());
		} else if (event.getPropertyName().equals("size")) {
			// The new size is converted to a percentage before it is placed on the slider.
			_sizeEditor.setValue(SizeResultType.DEFAULT_SIZE_FACTORY.getValuePercent(((Number)event.getNewValue())));
		} else if (event.getPropertyName().equals("color")) {
			_colorEditor.setColor((Color)event.getNewValue());
		}
	}

}
