/*
 * Defines the rendering contract for shape features: which map result types an implementation
 * handles, an icon of a given size for an appearance, and a drawable graphic for a feature under a
 * projection and selection state.
 */
package edu.sydario.myworld.layer.shape;

import edu.sydario.myworld.database.maps.AppearanceMap;
import edu.sydario.myworld.database.maps.MapResultType;
import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.graphics.Graphic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.selection.SelectionHighlightMode;

import java.awt.Dimension;

import javax.swing.Icon;

public interface ShapeAppearanceManager
{
	public MapResultType[] getResultTypes();
	public Icon getIcon(AppearanceMap appearance, Dimension size);
	public Graphic getGrahic(MapFeature feature, Projection projection, Object[] shapeData,
		   					 boolean selected, SelectionHighlightMode selectionMode);
}
