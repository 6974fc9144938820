/*
 * Three fixed operations (union, intersect and subtract) exist only as these instances, since the
 * constructor is private, so they compare by identity; toString gives each one's I18n name.
 */
package edu.sydario.myworld.util;

public final class SetOperation {
	public static final SetOperation UNION = new SetOperation(I18n
			.getString("booleanoperation.union"));

	public static final SetOperation INTERSECT = new SetOperation(I18n
			.getString("booleanoperation.intersect"));

	public static final SetOperation SUBTRACT = new SetOperation(I18n
			.getString("booleanoperation.subtract"));

	public static SetOperation[] getAllOperations() {
		return new SetOperation[] { UNION, INTERSECT, SUBTRACT };
	}

	private String _name;

	private SetOperation(String name) {
		_name = name;
	}

	public String toString() {
		return _name;
	}
}
