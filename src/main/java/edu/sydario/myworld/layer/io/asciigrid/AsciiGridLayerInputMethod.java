package edu.sydario.myworld.layer.io.asciigrid;

import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.layer.grid.AbstractGridLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.io.IOException;

/**
 * A <code>LayerInputMethod</code> that loads ASCII grid files (*.asc, *.grd). The format holds no
 * projection: the one saved in the layer file is used, or else degrees of longitude and latitude.
 */
public class AsciiGridLayerInputMethod extends AbstractGridLayerInputMethod {

  public AsciiGridLayerInputMethod(AsciiGridFile file) throws IOException {
    // a projection of its own, since the grid layer names it after itself
    super(file, new Geographic(Ellipsoid.WGS_84, new LatLonPoint.Float(0, 0), AngularUnit.DEGREE));
    for (int i = 0; i < file.getGridCount(); i++) {
      addGrid(new AsciiGridFileReader(file.getGridName(i), file, i));
    }
    setExtents(computeExtents(getDimensions().getBounds(), getProjection()));
  }

  public LayerOutputMethod getOutputMethod() {
    AsciiGridLayerOutputMethod layerOutputMethod = new AsciiGridLayerOutputMethod();
    layerOutputMethod.setOutputFile(getFile());
    return layerOutputMethod;
  }
}
