package edu.sydario.myworld.layer.io.arcims;

/**
 * Useful constants for working with ArcIMS layers.
 */
public interface ArcIMSConstants {

	/************************************************************************
	 * Constants
	 ***********************************************************************/
	
	//---linked source document constants---------------------------
	
	/**File extension for ArcIMS link files.*/
	public static final String LINK_FILE_EXTENSION = "aims_lnk";
	
	
	//---layer xml document-----------------------------------------
	
	/**DOCTYPE of ArcIMS layer links.*/
	public static final String ARCIMS_LAYER_DOCTYPE = "ArcIMSLayer";
	
	/**Property name of path element for ArcIMS layers.*/
	public static final String DATASET_PATH_PROPERTY = "path";
	
	/**Property name of layer type data for ArcIMS layers.*/
	public static final String TYPE_DATA_PROPERTY = "layerSettings";

}
