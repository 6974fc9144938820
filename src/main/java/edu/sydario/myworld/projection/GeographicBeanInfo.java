/*
 * Describes four bound bean properties of Geographic, whose display names are looked up under
 * projection.property plus a key, and gives the ellipsoid and the angular units editors that
 * choose from a list.
 */
package edu.sydario.myworld.projection;

import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
* Bean info for Geographic: the name, ellipsoid, angular units and center longitude.
*
* @see Projection
*/

public class GeographicBeanInfo extends SimpleBeanInfo {

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            Class c = Geographic.class;
            PropertyDescriptor[] pd = new PropertyDescriptor[] {
                new PropertyDescriptor(AbstractProjection.NAME_PROPERTY, c),
                new PropertyDescriptor(AbstractProjection.ELLIPSOID_PROPERTY, c),
                new PropertyDescriptor(AbstractProjection.UNITS_PROPERTY, c),
                new PropertyDescriptor(AbstractProjection.CENTER_LONGITUDE_PROPERTY, c)
            };
            String[] keys = {"name", "ellipsoid", "units", "centerlongitude"};
            for (int i = 0; i < pd.length; i++) {
                // keys[i] must line up with pd[i], so a new descriptor needs its key at the same
                // index.
                pd[i].setDisplayName(I18n.getString("projection.property." + keys[i]));
                pd[i].setBound(true);
            }
            pd[1].setPropertyEditorClass(Ellipsoid.PropertyEditor.class);
            pd[2].setPropertyEditorClass(AngularUnit.PropertyEditor.class);
            return pd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building a descriptor throws; a null return makes the Introspector
        // fall back to reflection.
        return null;
    }
}
