package edu.sydario.myworld.projection;

import java.beans.PropertyDescriptor;

/**
* Bean info for VerticalPerspective; adds its own parameters to those of every projected projection.
*
* @see Projection
*/

public class VerticalPerspectiveBeanInfo extends AbstractProjectedProjectionBeanInfo {

    public PropertyDescriptor[] getPropertyDescriptors() {
        return append(VerticalPerspective.class, new String[] {VerticalPerspective.HEIGHT_PROPERTY},
            new String[] {"height"});
    }
}
