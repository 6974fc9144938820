// Stand-in for the MapObjects-Java interface of this name (the ArcIMS client library no registry
// serves): a connection to a data source, saved and restored as a string.
package com.esri.mo2.src.sys;

public interface Connection {

	/** Restores the connection from the string that its toString() gives. */
	public void setConnection(String connection);

}
