/*
 * Visitor callbacks, one per concrete feature type, each returning any result.
 */
package edu.sydario.myworld.geom;

public interface MapFeatureVisitor {
	
	Object visit(MapPoints points);
	Object visit(MapPolyLine polyLine);
	Object visit(MapPolygon polygon);

}
