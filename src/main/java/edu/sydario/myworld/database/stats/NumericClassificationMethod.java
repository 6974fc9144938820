/*
 * Turns a numeric value range into class boundaries for a NumericClassifier, with four fixed
 * methods: equal interval, natural breaks, quantiles and custom. Each method is an anonymous
 * subclass whose classify builds a new classifier. Equal interval computes its breaks itself.
 * Natural breaks and quantiles ask the field statistics for theirs, and custom reuses a previous
 * classifier. Each instance takes the next value of a static counter as its ordinal, and that
 * ordinal must equal its index in CLASSIFICATION_METHODS, because marshal writes the ordinal and
 * unmarshal uses it as an array index.
 */
package edu.sydario.myworld.database.stats;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.NumericClassifier;

import org.jdom.Element;

/**
 * Describes the various methods for classifying a range of numeric data into different classes.
 *
 */
public abstract class NumericClassificationMethod {

    /**
     * The counter is declared before the constants, so it is already 0 when they are built; they
     * get ordinals 0 to 3 in declaration order.
     */
    private static int _classificationMethodOrdinal = 0;

    public static final NumericClassificationMethod EQUAL_INTERVAL = new NumericClassificationMethod(
        I18n.getString("database.maps.classifier.equalinterval"),
        I18n.getString("database.maps.classifier.equalinterval.tooltip")) {
        public NumericClassifier classify(NumericClassifier classifier, NumericFieldStatistics stats, 
                    int classCount, double rangeMin, double rangeMax) {
            // classCount classes need classCount + 1 boundaries. For example, rangeMin 0, rangeMax
            // 10 and classCount 4 give an interval of 2.5 and breaks 0, 2.5, 5, 7.5, 10.
            double[] breaks = new double[classCount + 1];
            double value = rangeMin;
            double interval = (rangeMax - rangeMin) / classCount;
            for (int i = 0; i < breaks.length; i++) {
                breaks[i] = value;
                value += interval;
            }
            // The top break is overwritten with rangeMax so that rounding error from the repeated
            // additions cannot leave the last boundary slightly off the range end.
            breaks[classCount] = rangeMax;
            return new NumericClassifier(breaks);
        }
    };
    
    public static final NumericClassificationMethod NATURAL_BREAKS = new NumericClassificationMethod(
        I18n.getString("database.maps.classifier.naturalbreaks"),
        I18n.getString("database.maps.classifier.naturalbreaks.tooltip")) {
            public NumericClassifier classify(NumericClassifier classifier, NumericFieldStatistics stats, 
                    int classCount, double rangeMin, double rangeMax) {
                return new NumericClassifier(stats.getNaturalBreaks(classCount, rangeMin, rangeMax));
            }
    };
    
    public static final NumericClassificationMethod QUANTILES = new NumericClassificationMethod(
        I18n.getString("database.maps.classifier.quantiles"),
        I18n.getString("database.maps.classifier.quantiles.tooltip")) {
            public NumericClassifier classify(NumericClassifier classifier, NumericFieldStatistics stats,
                    int classCount, double rangeMin, double rangeMax) {
                return new NumericClassifier(stats.getQuantiles(classCount, rangeMin, rangeMax));
            }
    };
    
    public static final NumericClassificationMethod CUSTOM = new NumericClassificationMethod(
        I18n.getString("database.maps.classifier.custom"),
        I18n.getString("database.maps.classifier.custom.tooltip")) {
            public NumericClassifier classify(NumericClassifier classifier, NumericFieldStatistics stats,
                    int classCount, double rangeMin, double rangeMax) {
                // The custom classifications are only valid if the number of classes
                // has remained the same.
                if (classifier == null || classifier.getClassCount() != classCount) {
                    // Falls back to equal intervals when there are no earlier breaks to reuse or
                    // the class count has changed.
                    return EQUAL_INTERVAL.classify(classifier, stats, classCount, rangeMin, rangeMax);
                }
                // Boundaries are set on the clone, not on the passed classifier. Only the lowest
                // and highest boundaries follow the new range, and the inner ones stay as the
                // clone has them.
                NumericClassifier result = (NumericClassifier) classifier.clone();
                result.setClassLowerBoundary(0, rangeMin);
                result.setClassUpperBoundary(classCount - 1, rangeMax);
                return result;
            }
    };
    
    /**
     * The counter is read in the instance initializer, so each constant's ordinal is fixed by the
     * order in which the constants are created.
     */
    private final int _ordinal = _classificationMethodOrdinal++;
    private final String _name;
    private final String _toolTip;

    protected NumericClassificationMethod(String name, String toolTip) {
        _name = name;
        _toolTip = toolTip;
    }

    public abstract NumericClassifier classify(NumericClassifier classifier, NumericFieldStatistics stats,
                    int classCount, double rangeMin, double rangeMax);

    /**
     * The order here must match the ordinals, since unmarshal indexes this array with a stored
     * ordinal.
     */
    private static final NumericClassificationMethod[] CLASSIFICATION_METHODS =
        {
            EQUAL_INTERVAL,
            NATURAL_BREAKS,
            QUANTILES,
            CUSTOM
        };
   
    public String toString() {
        return _name;
    }
    
    public String getToolTip() {
        return _toolTip;
    }
    
    /**
     * Returns a copy, so callers cannot reorder the shared array that unmarshal indexes.
     */
    public static NumericClassificationMethod[] getAllClassificationMethods() {
        NumericClassificationMethod[] methods = new NumericClassificationMethod[CLASSIFICATION_METHODS.length];
        System.arraycopy(CLASSIFICATION_METHODS, 0, methods, 0, methods.length);
        return methods;
    }

    private static final String ORDINAL_PROPERTY = "ordinal";

    /**
     * Reads the ordinal child as an int with -1 as the default. Any value outside 0 to 3 raises
     * ArrayIndexOutOfBoundsException, which yields EQUAL_INTERVAL, and a NullPointerException also
     * falls back to EQUAL_INTERVAL.
     */
    public static NumericClassificationMethod unmarshal(Element element) {
        try {
            return CLASSIFICATION_METHODS[JDOMUtils.getChildContentAsint(element, ORDINAL_PROPERTY, -1)];
        } catch (ArrayIndexOutOfBoundsException ex) {
            return EQUAL_INTERVAL;
        } catch (NullPointerException ex) {
            return EQUAL_INTERVAL;
        }
    }

    /**
     * Adds an ordinal element with the name as an attribute. unmarshal reads only the ordinal. The
     * parent is returned, not the new element.
     */
    public Element marshal(Element parent) {
        Element element = JDOMUtils.createElement(ORDINAL_PROPERTY, _ordinal);
        element.setAttribute("name", _name);
        parent.addContent(element);
        return parent;
    }

}
