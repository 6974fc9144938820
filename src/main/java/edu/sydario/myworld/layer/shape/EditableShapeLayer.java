/*
 * Adds to ShapeLayer a way to replace one record's feature and validate shapes.
 */
package edu.sydario.myworld.layer.shape;

import edu.sydario.myworld.geom.MapFeature;

public interface EditableShapeLayer extends ShapeLayer {

  public void setFeature(int record, MapFeature feature);

  public void validateShapes();
}
