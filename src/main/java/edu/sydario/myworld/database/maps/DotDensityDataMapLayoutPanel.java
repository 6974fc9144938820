/*
 * A layout row that shows one dot of the map's shape at its size, followed by "= <units per count>
 * <units>" in a reduced font. Before the row is built, a shape-dependent result type is linked to
 * the appearance map's shape data map.
 */
package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.util.ComponentUtils;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class DotDensityDataMapLayoutPanel extends AbstractLayoutPanel {

	public DotDensityDataMapLayoutPanel(MapResultType aMapResultType,
										Database aDatabase,
										int aFieldIndex,
										DotDensityDataMap aMap,
										AppearanceMap appearanceMap)
	{
		super(aMapResultType, aDatabase, aFieldIndex);

		// Shape-dependent result types need the shape data map of the appearance map.
		if (aMap.getResultType() instanceof ShapeDependentResultType) {
			((ShapeDependentResultType)aMap.getResultType()).setShapeDataMap(appearanceMap.getMap(ShapeResultType.class));
		}

		Box box = new Box(BoxLayout.LINE_AXIS);

		// The dot icon is generated from the map's shape at the map's size, the same icon the
		// legend's scale line uses.
		JLabel icon = new JLabel(aMap.getShape().generate(aMap.getSize()));
		JLabel units = new JLabel("= " + aMap.getUnitsPerCount() + " " + aMap.getUnits());
		ComponentUtils.reduceFontsize(units);

		box.add(Box.createRigidArea(new Dimension(6, 0)));
		box.add(icon);
		box.add(Box.createRigidArea(new Dimension(1, 0)));
		box.add(units);
		box.add(Box.createHorizontalGlue());

		this.add(box);
	}

}
