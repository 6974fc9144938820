package edu.sydario.myworld.projection;

import java.beans.PropertyDescriptor;

/**
* Bean info for Conic; adds its own parameters to those of every projected projection.
*
* @see Projection
*/

public class ConicBeanInfo extends AbstractProjectedProjectionBeanInfo {

    public PropertyDescriptor[] getPropertyDescriptors() {
        return append(Conic.class, new String[] {Conic.STANDARD_PARALLEL_1_PROPERTY, Conic.STANDARD_PARALLEL_2_PROPERTY},
            new String[] {"standardparallel1", "standardparallel2"});
    }
}
