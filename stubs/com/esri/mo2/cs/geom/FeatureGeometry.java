// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// the shape of a feature.
package com.esri.mo2.cs.geom;

public abstract class FeatureGeometry {
}
