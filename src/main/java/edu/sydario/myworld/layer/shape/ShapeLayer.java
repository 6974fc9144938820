package edu.sydario.myworld.layer.shape;

import edu.sydario.myworld.event.RecordInputListener;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.FeatureDatabaseLayer;

/**
 * The ShapeLayer interface provides methods for getting information about
 * the shape type of the layer.
 *
 * @see FeatureDatabaseLayer
 * @see ShapeType
 *
 */
public interface ShapeLayer extends FeatureDatabaseLayer, RecordInputListener
{
	/**
	 * Gets the shape type of features in this layer. 
	 *
	 * @return The shape type of features in this layer.
	 *
	 */
	public ShapeType getShapeType();
}
