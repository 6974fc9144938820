package edu.sydario.myworld.projection;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
* Bean info for AbstractProjectedProjection: the name, ellipsoid, units, center and false
* easting and northing shared by all projected projections.
*
* @see Projection
*/

public class AbstractProjectedProjectionBeanInfo extends SimpleBeanInfo {

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            Class c = AbstractProjectedProjection.class;
            PropertyDescriptor[] pd = new PropertyDescriptor[] {
                new PropertyDescriptor(AbstractProjection.NAME_PROPERTY, c),
                new PropertyDescriptor(AbstractProjection.ELLIPSOID_PROPERTY, c),
                new PropertyDescriptor(AbstractProjection.UNITS_PROPERTY, c),
                new PropertyDescriptor(AbstractProjection.CENTER_LATITUDE_PROPERTY, c),
                new PropertyDescriptor(AbstractProjection.CENTER_LONGITUDE_PROPERTY, c),
                new PropertyDescriptor(AbstractProjectedProjection.FALSE_EASTING_PROPERTY, c),
                new PropertyDescriptor(AbstractProjectedProjection.FALSE_NORTHING_PROPERTY, c)
            };
            String[] keys = {"name", "ellipsoid", "units", "centerlatitude", "centerlongitude",
                "falseeasting", "falsenorthing"};
            for (int i = 0; i < pd.length; i++) {
                pd[i].setDisplayName(I18n.getString("projection.property." + keys[i]));
                pd[i].setBound(true);
            }
            pd[2].setPropertyEditorClass(LinearUnit.PropertyEditor.class);
            pd[1].setPropertyEditorClass(Ellipsoid.PropertyEditor.class);
            pd[3].setConstrained(true);
            return pd;
        } catch (Exception e) {
            // On any failure the java.beans Introspector finds the properties by its own analysis.
            e.printStackTrace();
        }
        return null;
    }

    /**
    * Returns this class's descriptors followed by the named bound and constrained properties of
    * beanClass, labelled with the keys "projection.property." + key. Used by the bean infos of
    * the projections with parameters of their own.
    */
    protected PropertyDescriptor[] append(Class beanClass, String[] properties, String[] keys) {
        try {
            PropertyDescriptor[] pd0 = new AbstractProjectedProjectionBeanInfo().getPropertyDescriptors();
            if (pd0 == null)
                return null;
            PropertyDescriptor[] pd = new PropertyDescriptor[pd0.length + properties.length];
            System.arraycopy(pd0, 0, pd, 0, pd0.length);
            for (int i = 0; i < properties.length; i++) {
                PropertyDescriptor d = new PropertyDescriptor(properties[i], beanClass);
                d.setDisplayName(I18n.getString("projection.property." + keys[i]));
                d.setBound(true);
                d.setConstrained(true);
                pd[pd0.length + i] = d;
            }
            return pd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
