// Stand-in for the MapObjects-Java projection schema (the ArcIMS client library no registry serves):
// the names of a projection's parameters.
package com.esri.mo2.cs.gdb;

public class ProjectionSchema {

	private final String[] _parameterNames;

	public ProjectionSchema(String[] parameterNames) {
		_parameterNames = parameterNames;
	}

	public int getNumberOfParameters() {
		return _parameterNames.length;
	}

	public Object getParameterSchema(int index) {
		return _parameterNames[index];
	}

}
