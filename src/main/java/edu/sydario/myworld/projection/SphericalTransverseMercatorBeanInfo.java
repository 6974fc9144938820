/*
 * Describes the SphericalTransverseMercator bean by taking the parent's property descriptors and
 * appending one for the center scale factor. That descriptor is bound and constrained, which
 * matches the property change event and PropertyVetoException of the setter.
 */
package edu.sydario.myworld.projection;

import edu.sydario.myworld.util.I18n;

import java.beans.PropertyDescriptor;

/**
* Bean info for SphericalTransverseMercator; adds the center scale factor property.
*
* @see Projection
*/

public class SphericalTransverseMercatorBeanInfo extends AbstractProjectedProjectionBeanInfo {

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor[] pd0 = super.getPropertyDescriptors();
            // A null from the parent is passed through unchanged.
            if(pd0 == null) return null;
            PropertyDescriptor[] pd = new PropertyDescriptor[pd0.length + 1];
            System.arraycopy(pd0, 0, pd, 0, pd0.length);
            pd[pd.length - 1] = new PropertyDescriptor(SphericalTransverseMercator.CENTER_SCALE_FACTOR_PROPERTY, sphericalTransverseMercatorClass == null ? (sphericalTransverseMercatorClass = loadClass("edu.sydario.myworld.projection.SphericalTransverseMercator")) : sphericalTransverseMercatorClass);
            pd[pd.length - 1].setDisplayName(I18n.getString("projection.sphericaltransversemercator.property.centerscale"));
            // Bound and constrained match the firePropertyChange call and the veto thrown for
            // non-positive values.
            pd[pd.length - 1].setBound(true);
            pd[pd.length - 1].setConstrained(true);
            return pd;
        } catch(Exception e) {
            // On any failure the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loaded lazily and cached; a missing class is rethrown as NoClassDefFoundError with the
     * original cause.
     */
    static Class sphericalTransverseMercatorClass;
    static Class loadClass(String s) {try {return Class.forName(s);} catch (ClassNotFoundException ex) {NoClassDefFoundError err = new NoClassDefFoundError();err.initCause(ex);throw err;}}
}
