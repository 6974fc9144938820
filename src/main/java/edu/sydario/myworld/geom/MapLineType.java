/*
 * Fixed set of line kinds held as shared constants that callers compare by identity; toString
 * yields the display name given at construction.
 */
package edu.sydario.myworld.geom;

public class MapLineType {

	public static final MapLineType STRAIGHT = new MapLineType("Straight");
	public static final MapLineType RHUMB = new MapLineType("Rhumb");
	public static final MapLineType GREATCIRCLE = new MapLineType("Great Cicle");
	
	private final String _name;
	
	protected MapLineType(String name) {
		_name = name;
	}
	
	public String toString() {
		return _name;
	}
	
}
