/*
 * Builds annotation records in a single pass at construction from a selection. For each selected
 * record it reads the chosen field, skips null values, and pairs the value's string form with the
 * location of that record's map feature. Each record uses the given colour, font and alignment,
 * with no background. The geographic extents grow to cover every target kept, and the records are
 * stored in an array that getAnnotations returns as is.
 */
package edu.sydario.myworld.layer.annotation;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.FeatureDatabaseLayer;
import edu.sydario.myworld.layer.io.AbstractLayerInputMethod;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.MyArrayList;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

/**
 * Extension of AbstractLayerInputMethod that retrieves annotations
 * from the feature database of a vector layer.
 */
public class FeatureDatabaseAnnotationInputMethod extends AbstractLayerInputMethod implements AnnotationLayerInputMethod {
	private AnnotationRecord[] _annotations;
	/**
	 * True only when the selection's layer is a ShapeLayer whose shape type is point; reported
	 * through excludeTargets.
	 */
	private boolean _excludeTargets;
	
	public FeatureDatabaseAnnotationInputMethod(String layerName, SelectionSource selectionSource, int valueField, Color textColor, Font font, int textAlignment) {
		super(layerName);
		LatLonRect extents = new LatLonRect.Float();
		_excludeTargets = selectionSource.getLayer() instanceof ShapeLayer && ((ShapeLayer) selectionSource.getLayer()).getShapeType().isPoint();
		IntegerCollection validRecords = selectionSource.getRecords();
		List annotations = new MyArrayList(validRecords.size());
		for (int i = 0; i < validRecords.size(); i++) {
			Object valueObject = selectionSource.getLayer().getValue(valueField, validRecords.get(i));
			// Records with no value produce no annotation and do not widen the extents, so the
			// array can be shorter than the selection.
			if (valueObject != null) {
				String text = valueObject.toString();
				// Requires the selection's layer to be a FeatureDatabaseLayer; the cast fails for
				// any other kind of layer.
				LatLonPoint geoTargetLocation = ((FeatureDatabaseLayer) selectionSource.getLayer()).getMapFeature(validRecords.get(i)).getLocation();
				annotations.add(new AnnotationRecord(text, geoTargetLocation, textColor, null, font, textAlignment));
				extents.add(geoTargetLocation);
			}
		}
		_annotations = new AnnotationRecord[annotations.size()];
		annotations.toArray(_annotations);
		setExtents(extents);
	}
	
	public AnnotationRecord[] getAnnotations() {
		return _annotations;
	}

	public boolean excludeTargets() {
		return _excludeTargets;
	}
}
