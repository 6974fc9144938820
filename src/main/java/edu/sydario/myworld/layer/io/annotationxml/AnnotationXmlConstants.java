package edu.sydario.myworld.layer.io.annotationxml;

/**
 * Useful constants for working with annotation layer data files.
 */
public interface AnnotationXmlConstants {

	/************************************************************************
	 * Constants
	 ***********************************************************************/

	//---Annotation XML file constants------------------------------
	
	/**Extension used for annotation XML files.*/ 
	public static final String ANNOTATION_XML_FILE_EXTENSION = "mwa";
	
	/**Name of root element of annotation layer XML documents.*/
	public static final String ROOT_ELEMENT_NAME = "annotationLayer";
	
	/**Name of list of annotation children elements.*/
	public static final String ANNOTATION_LIST_PROPERTY = "annotationList";
	
	/**Name of annotation children elements.*/
	public static final String ANNOTATION_PROPERTY = "annotation";
	
	/**Name of excludeTargets property element.*/
	public static final String EXCLUDE_TARGETS_PROPERTY = "excludeTargets";

}
