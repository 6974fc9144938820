package edu.sydario.myworld.database.gui;

import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;

import java.awt.Toolkit;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

/**
 * Generates icons for drawing map point objects.  Point icons should often be
 * one shape, but scale in their size.
 */
public abstract class ShapeGenerator {

    /**
     * The name of the property that determines the class of the shape
     * generator represented by the jdom element.  This is used for marshalling.
     */
    public static final String CLASS_PROPERTY = "class";

    /**
     * The name of the property that determines the name of the actual point
     * shape represented by the jdom element.  This is used for marshalling.
     */
    public static final String NAME_PROPERTY = "shapeName";

    /**
     * The shape generator for a no point shape.
     */
    public static final ShapeGenerator NO_SHAPE = new NoShapeGenerator();

    /**
     * Read once when the class loads. Sizes passed to generate are in inches and are multiplied by
     * this to get pixels. getScreenResolution throws HeadlessException in a headless environment,
     * and then this class cannot load.
     */
    protected static final int PIXELS_PER_INCH =
            Toolkit.getDefaultToolkit().getScreenResolution();

    /**
     * A array list of all the shape generators that have been loaded.
     */
    private static final MyArrayList ALL_GENERATORS = new MyArrayList();

    /**
     * Returns an array of all possible shape generators.
     * 
     * @return an array of all possible shape generators
     */
    public static ShapeGenerator[] getAllShapeGenerators() {
        // Returns a new array, so changes to it do not touch the registry.
        ShapeGenerator[] generators = new ShapeGenerator[ALL_GENERATORS.size()];
        ALL_GENERATORS.toArray(generators);
        return generators;
    }

    /**
     * Returns an array of all possible shape generators besides the blank shape
     * generator.
     * 
     * @return an array of all possible shape generators besides the blank shape
     *         generator
     */
    public static ShapeGenerator[] getAllNonBlankShapeGenerators() {
        List nonBlankGenerators = new MyArrayList(ALL_GENERATORS.size());
        for (int i = 0; i < ALL_GENERATORS.size(); i++) {
            // Compared with NO_SHAPE by identity, not by name.
            if (ALL_GENERATORS.get(i) != ShapeGenerator.NO_SHAPE) {
                nonBlankGenerators.add(ALL_GENERATORS.get(i));
            }
        }
        return (ShapeGenerator[])nonBlankGenerators.toArray(
                new ShapeGenerator[nonBlankGenerators.size()]);
    }

    /**
     * Returns the shape generator represented by the given jdom element.
     * 
     * @param element
     *            the jdom element representing a shape generator
     * @return the matching shape generator, or the no-shape generator if none
     *         could be found or created
     */
    public static ShapeGenerator getShapeGenerator(Element element) {
        // First check for the name property
        String name = JDOMUtils.getChildContentAsString(element, NAME_PROPERTY,
                null);

        // A registered generator with the stored name is returned as is, so loading never builds a
        // second copy of it. A missing name is null, which matches no generator and falls through
        // to the class lookup.
        for (int i = 0; i < ALL_GENERATORS.size(); i++) {
            ShapeGenerator generator = (ShapeGenerator)ALL_GENERATORS.get(i);
            if (generator.getName().equals(name)) {
                return generator;
            }
        }
        // If we didn't find one, then try to get its class and construct a
        // new copy
        try {
            // A missing class property reads as the empty string.
            String className = JDOMUtils.getChildContentAsString(element,
                    CLASS_PROPERTY, "");

            // If the class name is blank then there is no shape generator to
            // create
            if (className.equals("")) {
                return NO_SHAPE;
            }

            // Use reflection to create a more derived class instance
            Class shapeClass = Class.forName(
                    I18n.cannonicalizeClassName(className));

            // The class needs a public constructor taking a single Element. getConstructor finds
            // no other kind, and if it is absent the result is NO_SHAPE below.
            Class[] parameterTypes = new Class[] { Element.class };

            // Construct an instance of the more-derived class
            return (ShapeGenerator)shapeClass.getConstructor(
                    parameterTypes).newInstance(new Object[] { element });

        } catch (ClassNotFoundException e) {
            // An unknown class maps to no shape without being reported.
            return NO_SHAPE;

        } catch (NoSuchMethodException e) {
            return NO_SHAPE;

        } catch (Exception e) {
            // This shouldn't happen
            ErrorReporter.getInstance().reportSeriousException(
                    I18n.getString("error.action.reading.shapegenerator"), e);
            // Other reflection failures are reported before falling back to no shape. These
            // include a constructor that throws and a class that is not a ShapeGenerator.
            return NO_SHAPE;
        }
    }

    /**
     * Ensures that the built-in shape generator classes are loaded and
     * registers the no-shape generator.
     */
    public static final void loadGenerators() {
        // Assigning a static field forces each class to initialize. Generators created in their
        // static fields, such as SquareShapeGenerator.INSTANCE, then register themselves.
        SquareShapeGenerator.loaded = true;
        UnitShapeGenerator.loaded = true;

        // Added here because ALL_GENERATORS was still null when NO_SHAPE was constructed.
        ALL_GENERATORS.add(NO_SHAPE);
    }

    /**
     * The name is used to identify the icon shape.
     */
    private String _name;

    /**
     * A map of previously generated point icons cached for future use.
     */
    private HashMap _memoTable;

    /**
     * Creates a new point shape generator with the given name.
     * 
     * @param name
     *            the unique name to identify the shape generator
     * @param registered
     *            true if the shape generator should be registered using the
     *            name passed in
     */
    protected ShapeGenerator(String name, boolean registered) {
        _name = name;
        _memoTable = new HashMap(11);
        // NO_SHAPE is declared before ALL_GENERATORS, so it is built while ALL_GENERATORS is still
        // null. This check lets that construction pass, and loadGenerators adds it afterwards.
        if (ALL_GENERATORS != null && registered) {
            // Don't add the smart shape generators to the list of all shape
            // generators
            if (!_name.equals(I18n.getString(
                    "database.maps.shape.factory.piechart.name")) &&
                    !_name.equals(I18n.getString(
                    "database.maps.shape.factory.arrow.name"))) {

                // Registration is unique by name. The first generator with a given name stays in
                // the list, and later ones with that name are not added.
                for (int i = 0; i < ALL_GENERATORS.size(); i++) {
                    ShapeGenerator generator =
                            (ShapeGenerator)ALL_GENERATORS.get(i);
                    if (generator._name.equals(_name)) {
                        // We are already in the list so leave.
                        return;
                    }
                }
                // We were not found so add us to the list
                ALL_GENERATORS.add(this);
            }
        }
    }

    /**
     * Constructor used to instantiate point shape generators from a jdom
     * element.  Every shape generator must have this constructor so that it
     * can be instantiated through reflection.
     * 
     * @param element
     *            the jdom element contains the point shape generator
     */
    protected ShapeGenerator(Element element) {
        // A missing name becomes the empty string. registered is always true here, so a generator
        // read from XML joins the list unless its name is already there or excluded.
        this(JDOMUtils.getChildContentAsString(element, NAME_PROPERTY,
                ""), true);
    }

    /**
     * Creates a point icon at a specific size.
     * 
     * @param size
     *            the width and height of the point icon
     * @return a point icon at a specific size
     */
    public abstract PointIcon generateInternal(Number size);

    /**
     * Returns a point icon at the given size, reusing a cached icon when one
     * is still available.
     * 
     * @param size
     *            the width and height of the point icon
     * @return a point icon at the given size
     */
    public PointIcon generate(Number size) {
        // Keys match by the Number's equals, so a Float and a Double of the same value are cached
        // separately.
        Reference reference = (Reference)_memoTable.get(size);
        if (reference != null) {
            // Try to get the value from the soft reference
            PointIcon icon = (PointIcon)reference.get();
            // A soft reference the collector has cleared yields null. The icon is then rebuilt and
            // the entry replaced below.
            if (icon != null) {
                return icon;
            }
        }

        // Generate a new icon
        PointIcon icon = generateInternal(size);
        // null icons, such as those from NO_SHAPE, are not cached, so generateInternal runs on
        // every call for them.
        if (icon != null) {
            // Add the new icon to the cache
            _memoTable.put(size, new SoftReference(icon));
        }
        return icon;
    }

    /**
     * Writes the class and name of this shape generator into the given jdom
     * element.
     * 
     * @param element
     *            the jdom element to write into
     * @return the given jdom element
     */
    public Element marshal(Element element) {
        // getShapeGenerator loads this class name by reflection, so moving or renaming a subclass
        // leaves saved elements with only name matching or no shape.
        element.addContent(JDOMUtils.createElement(CLASS_PROPERTY,
                getClass().getName()));
        element.addContent(JDOMUtils.createElement(NAME_PROPERTY, _name));
        return element;
    }

    /**
     * Returns the previously set unique name of the point shape generator.
     * 
     * @return the previously set unique name of the point shape generator
     */
    public String getName() {
        return _name;
    }

    public String toString() {
        return getName();
    }

    /**
     * Instances of this class indicate that an icon should not be displayed.
     */
    private static class NoShapeGenerator extends ShapeGenerator {

        /**
         * Creates a new NoShape instance.
         */
        public NoShapeGenerator() {
            super(I18n.getString("database.maps.shape.noshape.name"), true);
        }

        /**
         * Creates a new no-shape generator from the given marshalled XML jdom
         * element.
         * 
         * @param element
         *            the jdom element representing the no-shape generator
         */
        public NoShapeGenerator(Element element) {
            // The element is ignored. Every no-shape generator takes the same localized name, so
            // it is never added to the registry twice.
            super(I18n.getString("database.maps.shape.noshape.name"), true);
        }

        /**
         * @see ShapeGenerator#generateInternal(Number)
         */
        public PointIcon generateInternal(Number size) {
            return null;
        }
    }

}
