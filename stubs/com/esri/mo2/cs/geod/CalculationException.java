// Stand-in for the MapObjects-Java class of this name (the ArcIMS client library no registry serves):
// thrown when a coordinate cannot be converted.
package com.esri.mo2.cs.geod;

public class CalculationException extends Exception {

	public CalculationException(String message) {
		super(message);
	}

}
