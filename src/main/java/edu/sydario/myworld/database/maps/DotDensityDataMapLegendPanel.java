/*
 * A legend panel for a dot density map. It draws a strip of density swatches, one per class of a
 * fixed classifier and with more dots for each later class, then a zero-dot swatch for the NaN
 * value. An arrow panel above the strip marks the values of the displayed records, and a scale
 * line below it says what one dot stands for. The constructor builds everything once;
 * displayRecords only rebuilds the arrows.
 */
package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.gui.ArrowPanel;
import edu.sydario.myworld.database.gui.DotDensity;
import edu.sydario.myworld.database.gui.PointIcon;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.NumericClassifier;
import edu.sydario.myworld.util.gui.ClassifiedLayout;
import edu.sydario.myworld.util.gui.SimpleComponent;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DotDensityDataMapLegendPanel extends AbstractLegendPanel {
	/**
	 * Built in the constructor and repopulated by displayRecords.
	 */
	private ArrowPanel _arrowPanel;


	public DotDensityDataMapLegendPanel(DotDensityDataMap aMap,
										Database aDatabase,
										int aFieldIndex,
										AppearanceMap appearanceMap,
										int idxInLegend)
	{
		super(BoxLayout.X_AXIS, aDatabase, aFieldIndex, idxInLegend);

		// Shape-dependent result types need the shape data map of the appearance map.
		if (aMap.getResultType() instanceof ShapeDependentResultType) {
			((ShapeDependentResultType)aMap.getResultType()).setShapeDataMap(appearanceMap.getMap(ShapeResultType.class));
		}

		PointIcon icon = aMap.getShape().generate(aMap.getSize());
		Box box1 = new Box(BoxLayout.Y_AXIS);
		Box box2 = new Box(BoxLayout.X_AXIS);
		// Fixed boundaries from 0 to 20; they shape the swatch strip through ClassifiedLayout and
		// do not depend on the map's data.
		NumericClassifier classifier = new NumericClassifier(new double[] {
			0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20
		});
		JComponent panel = new SimpleComponent(new ClassifiedLayout(classifier));

		for (int i = 0; i < classifier.getClassCount(); i++) {
			// Swatch i gets i*4+2 dots: class 0 has 2 dots and class 3 has 14.
			Icon iconImage = aMap.getResultType().getLegendIcon(new DotDensity(icon, aMap.getColor(), i * 4 + 2));
			JLabel iconLabel = new JLabel(iconImage);
			iconLabel.setAlignmentY(0.5f);
			panel.add(iconLabel);
		}

		// The zero-dot swatch sits after the strip; its width is passed to the arrow panel as the
		// width of the NaN slot.
		JLabel lastIcon = new JLabel(aMap.getResultType().getLegendIcon(new DotDensity(icon, aMap.getColor(), 0)));
		box2.add(panel);
		box2.add(Box.createRigidArea(new Dimension(1, 0)));
		box2.add(lastIcon);
		_arrowPanel = new ArrowPanel(aDatabase.getFieldInformation(aFieldIndex).getFormat(), 0, 0);
		_arrowPanel.setOpaque(false);
		// Arrows are placed against the map's minimum to maximum range and are formatted with the
		// field's format.
		_arrowPanel.setRange(aMap.getMinimumValue(), aMap.getMaximumValue());
		_arrowPanel.setNaNValue(aMap.getNaNValue(), lastIcon.getPreferredSize().width);
		Box scaleBox = new Box(BoxLayout.X_AXIS);
		JLabel scaleIconLabel = new JLabel(icon);
		JLabel scaleUnitsLabel = new JLabel("= " + aMap.getUnitsPerCount() + " " + aMap.getUnits());
		ComponentUtils.reduceFontsize(scaleUnitsLabel);
		scaleBox.add(Box.createHorizontalGlue());
		scaleBox.add(scaleIconLabel);
		scaleBox.add(Box.createRigidArea(new Dimension(1, 0)));
		scaleBox.add(scaleUnitsLabel);
		scaleBox.add(Box.createHorizontalGlue());

		box1.add(_arrowPanel);
		box1.add(box2);
		box1.add(scaleBox);
		this.add(box1);


		this.setBorder(BorderFactory.createEmptyBorder(4, 8, 2, 8));
	}



	//***************************************************************************
	//
	// Super class method overrides

	public void displayRecords(IntegerCollection records) {
		// Existing arrows are removed, and the arrow label for each index is fetched from the
		// panel, given the record's field value and added again. Revalidate and repaint are needed
		// because the panel's children change.
		_arrowPanel.removeAll();

		for (int i = 0; i < records.size(); i++) {
			ArrowPanel.ArrowLabel label = _arrowPanel.getArrowLabel(i);

			label.setValue((Number)_database.getValue(_fieldIndex, records.get(i)));
			_arrowPanel.add(label);
		}
		_arrowPanel.revalidate();
		_arrowPanel.repaint();
	}

}
