/*
 * Input method that, beyond LayerInputMethod, supplies annotation records and the exclude-targets
 * setting.
 */
package edu.sydario.myworld.layer.annotation;

import edu.sydario.myworld.layer.io.LayerInputMethod;

public interface AnnotationLayerInputMethod extends LayerInputMethod {

    public AnnotationRecord[] getAnnotations();

    public boolean excludeTargets();
}

/* eof */
