/*
 * Splits a numeric range into classes with an ascending array of boundaries: n boundaries give n -
 * 1 classes, and class i runs from boundary i up to, but not including, boundary i + 1. The
 * setters move one boundary and evenly respace any boundaries it passes, so the order stays
 * ascending. marshal and the Element constructor round-trip the boundaries by position.
 */
package edu.sydario.myworld.util;

import java.util.Arrays;
import java.util.List;

import org.jdom.Element;

public class NumericClassifier implements Cloneable {
	public static final transient String BOUNDARY_PROPERTY = "boundary";

	private double[] _classBoundaries;

	/**
	 * Keeps the caller's array itself, so the setters change that array in place.
	 */
	public NumericClassifier(double[] boundaries) {
		_classBoundaries = boundaries;
	}

	public NumericClassifier(Element element) {
		if (element == null) {
			// Without an element there are five boundaries, all 0.0.
			_classBoundaries = new double[5];
		} else {
			List children = element.getChildren();
			_classBoundaries = new double[children.size()];
			for (int i = 0; i < children.size(); i++) {
				_classBoundaries[i] = JDOMUtils.getContentAsdouble((Element) children
						.get(i), 0.0);
			}
		}
	}

	public int getClassCount() {
		return _classBoundaries.length - 1;
	}

	/**
	 * For {0, 10, 30, 100}, class 1 weighs (30 - 10) / (100 - 0) = 0.2.
	 */
	public double getClassWeight(int classIndex) {
		return (_classBoundaries[classIndex + 1] - _classBoundaries[classIndex])
				/ (_classBoundaries[_classBoundaries.length - 1] - _classBoundaries[0]);
	}

	public double getClassLowerBoundary(int classIndex) {
		return _classBoundaries[classIndex];
	}

	public double getMinimum() {
		return _classBoundaries[0];
	}

	public void setMinimum(double minimum) {
		setClassLowerBoundary(0, minimum);
	}

	public double getMaximum() {
		return _classBoundaries[_classBoundaries.length - 1];
	}

	public void setMaximum(double maximum) {
		setClassUpperBoundary(_classBoundaries.length - 2, maximum);
	}

	/**
	 * classIndex runs from 0 to getClassCount() - 1. A move to or below the minimum is ignored for
	 * every index except 0, and a move to or above the maximum is ignored for every index. For {0,
	 * 10, 20, 30, 40}, setting index 3 to 5 gives {0, 1.67, 3.33, 5, 40}, and setting index 1 to
	 * 35 gives {0, 35, 36.67, 38.33, 40}.
	 */
	public void setClassLowerBoundary(int classIndex, double value) {
		if (classIndex != 0 && value <= _classBoundaries[0])
			return;
		if (value >= _classBoundaries[_classBoundaries.length - 1])
			return;

		_classBoundaries[classIndex] = value;
		if (classIndex > 0 && value < _classBoundaries[classIndex - 1]) {
			// smaller; we're pushing preceding boundaries down
			int j = classIndex - 1;
			// Stops at the first boundary below value, or at the minimum, which never moves here.
			while (j > 0 && _classBoundaries[j] >= value) {
				--j;
			}
			double base = _classBoundaries[j];
			double step = (value - base) / (classIndex - j);
			double current = base + step;
			for (int i = j + 1; i < classIndex; ++i) {
				_classBoundaries[i] = current;
				current += step;
			}
		} else if (value > _classBoundaries[classIndex + 1]) {
			// greater; we're bringing upper boundaries up with us
			int j = classIndex + 1;
			while (j < _classBoundaries.length - 1 && _classBoundaries[j] <= value) {
				++j;
			}
			double base = value;
			double step = (_classBoundaries[j] - base) / (j - classIndex);
			double current = base + step;
			for (int i = classIndex + 1; i < j; ++i) {
				_classBoundaries[i] = current;
				current += step;
			}
		}
	}

	public double getClassUpperBoundary(int classIndex) {
		return _classBoundaries[classIndex + 1];
	}

	/**
	 * Moves boundary classIndex + 1, and only the last class may reach past the maximum. For {0,
	 * 10, 20, 30, 40}, setMaximum(15) gives {0, 10, 11.67, 13.33, 15}.
	 */
	public void setClassUpperBoundary(int classIndex, double value) {
		if (classIndex != _classBoundaries.length - 2
				&& value >= _classBoundaries[_classBoundaries.length - 1])
			return;
		if (value <= _classBoundaries[0])
			return;

		_classBoundaries[classIndex + 1] = value;
		if (value < _classBoundaries[classIndex]) {
			// smaller; we're pushing lower boundaries down with us
			int j = classIndex;
			while (j > 0 && _classBoundaries[j] >= value) {
				--j;
			}
			double base = _classBoundaries[j];
			double step = (value - base) / (classIndex - j + 1);
			double current = base + step;
			for (int i = j + 1; i <= classIndex; ++i) {
				_classBoundaries[i] = current;
				current += step;
			}
		} else if (classIndex < _classBoundaries.length - 2
				&& value > _classBoundaries[classIndex + 2]) {
			// we're pushing higher boundaries up
			int j = classIndex + 2;
			while (j < _classBoundaries.length - 1 && _classBoundaries[j] <= value) {
				++j;
			}
			double base = value;
			double step = (_classBoundaries[j] - base) / (j - classIndex - 1);
			double current = base + step;
			for (int i = classIndex + 2; i < j; ++i) {
				_classBoundaries[i] = current;
				current += step;
			}
		}
	}

	/**
	 * Boundaries go out in array order, which is the order the Element constructor reads them
	 * back.
	 */
	public Element marshal(Element element) {
		for (int i = 0; i < _classBoundaries.length; i++) {
			element.addContent(JDOMUtils.createElement(BOUNDARY_PROPERTY,
					_classBoundaries[i]));
		}
		return element;
	}

	/*
	 * returns -1 for values lower than the class structure, and the class count for
	 * values higher than the class structure.
	 */
	public int getClassIndex(double value) {
		// With {0, 10, 20}, value 10 is class 1, and 20, equal to the maximum, already returns the
		// class count 2.
		if (value < _classBoundaries[0])
			return -1;
		for (int i = 1; i < _classBoundaries.length; ++i) {
			if (value < _classBoundaries[i])
				return i - 1;
		}
		return _classBoundaries.length - 1;
	}

	public boolean equals(Object object) {
		return (object == null || !(object instanceof NumericClassifier)) ? false
				: Arrays.equals(((NumericClassifier) object)._classBoundaries,
						_classBoundaries);
	}

	public Object clone() {
		NumericClassifier instance;
		try {
			instance = (NumericClassifier) super.clone();
			// The clone gets its own array, so its setters leave this one untouched.
			instance._classBoundaries = new double[_classBoundaries.length];
			System.arraycopy(_classBoundaries, 0, instance._classBoundaries, 0,
					_classBoundaries.length);
		} catch (CloneNotSupportedException e) {
			// shouldn't happen
			InternalError error = new InternalError("this should never happen");
			error.initCause(e);
			throw error;
		}
		return instance;
	}
}
