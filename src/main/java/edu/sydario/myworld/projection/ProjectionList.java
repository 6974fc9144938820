package edu.sydario.myworld.projection;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.ExtensionFileFilter;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayListModel;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.jdom.Element;

/**
* The ProjectionList class is the program's list of projections, shown in the projection menus
* and combo boxes. It holds the built-in projections, the projections read from the projections
* folder of the preferences and those that layers add for their content. Projections whose
* "dontSave" property is set are not written.
* <p>
* Each projection is saved in a file of its own, the projection's marshal output under a
* root element PROJECTION_FILE_DOCTYPE.
*
* @see Projection
*/

public final class ProjectionList extends MyArrayListModel {

    public static final transient String PROJECTION_FILE_EXTENSION = "projection";

    public static final transient AbstractFileFilter PROJECTION_FILE_FILTER =
        new ExtensionFileFilter("", 0, new String[] {PROJECTION_FILE_EXTENSION});

    public static final transient String PROJECTION_FILE_DOCTYPE = "Projection";

    /** The property that keeps a projection out of the saved files. */
    public static final transient String DONT_SAVE_PROPERTY = "dontSave";

    private static ProjectionList _instance;

    /** The projection returned for a missing description: Miller on WGS 84, in meters. */
    private Projection _default;

    /** Returns the list, creating it with the built-in projections on first use. */
    public static synchronized ProjectionList getInstance() {
        if (_instance == null)
            _instance = new ProjectionList();
        return _instance;
    }

    private ProjectionList() {
        setDefaults();
    }

    /** Replaces the contents with the built-in projections. */
    private void setDefaults() {
        Element blank = new Element("default");
        _default = new Miller(Ellipsoid.WGS_84, Projection.DEFAULT_CENTER, LinearUnit.METER, 0, 0);
        clear();
        add(new Geographic(Ellipsoid.WGS_84, Projection.DEFAULT_CENTER, AngularUnit.DEGREE));
        add(_default);
        add(new Mercator(blank));
        add(new Robinson(blank));
        add(new CylindricalEqualArea(blank));
        add(new Orthographic(blank));
        add(new AzimuthalEqualArea(blank));
        add(new LambertConformalConic(blank));
        add(new AlbersEqualAreaConic(blank));
        add(new Polyconic(blank));
    }

    /**
    * Returns the entry with the name stored in e, or else the projection e describes, which is
    * then added to the list. A null element gives the built-in default.
    */
    public Projection getProjection(Element e) {
        if (e == null)
            return _default;
        String name = JDOMUtils.getChildContentAsString(e, AbstractProjection.NAME_PROPERTY, null);
        int index = indexOfName(name);
        if (index >= 0)
            return (Projection) get(index);
        try {
            Projection p = unmarshal(e);
            add(p);
            return p;
        } catch (IOException ex) {
            ErrorReporter.getInstance().reportMinorException("reading a projection", ex);
            return _default;
        }
    }

    private int indexOfName(String name) {
        if (name != null)
            for (int i = 0; i < size(); i++)
                if (name.equals(((Projection) get(i)).getName()))
                    return i;
        return -1;
    }

    /**
    * Creates the projection an element written by Projection.marshal describes, through the
    * constructor taking an Element of the class it names. The list is not changed.
    */
    public static Projection unmarshal(Element e) throws IOException {
        String className = JDOMUtils.getChildContentAsString(e, AbstractProjection.CLASS_PROPERTY, null);
        if (className == null)
            throw new IOException("missing projection class name");
        try {
            Class c = Class.forName(I18n.cannonicalizeClassName(className));
            return (Projection) c.getConstructor(new Class[] {Element.class}).newInstance(new Object[] {e});
        } catch (InvocationTargetException ex) {
            IOException ioe = new IOException("cannot read projection " + className);
            ioe.initCause(ex.getCause());
            throw ioe;
        } catch (Exception ex) {
            IOException ioe = new IOException("cannot read projection " + className);
            ioe.initCause(ex);
            throw ioe;
        }
    }

    /**
    * Reads the projection files of a folder, in file name order. A projection replaces the
    * entry of the same name, or else is added.
    */
    public void read(File projectionDir) throws IOException {
        File[] files = projectionDir.listFiles(PROJECTION_FILE_FILTER.FILE);
        if (files == null)
            throw new IOException("cannot list " + projectionDir);
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            Reader reader = FileUtils.createReader(files[i], Charset.forName("UTF-8"));
            Projection p;
            try {
                p = unmarshal(JDOMUtils.read(reader));
            } finally {
                reader.close();
            }
            int index = indexOfName(p.getName());
            if (index >= 0) {
                if (get(index) == _default)
                    _default = p;
                set(index, p);
            } else {
                add(p);
            }
        }
    }

    /** Writes each projection without the dontSave property into a file of its own. */
    public void write(File projectionDir) throws IOException {
        for (int i = 0; i < size(); i++) {
            Projection p = (Projection) get(i);
            if (Boolean.TRUE.equals(p.getProperty(DONT_SAVE_PROPERTY)))
                continue;
            String prefix = Integer.toString(1000 + i).substring(1) + "_";
            JDOMUtils.write(
                p.marshal(new Element(PROJECTION_FILE_DOCTYPE)),
                FileUtils.createUTFWriter(new File(projectionDir,
                    FileUtils.makeSafeFilename(prefix + p.getName()) + "." + PROJECTION_FILE_EXTENSION)));
        }
    }
}
