package edu.sydario.myworld.layer.io.annotationxml;

import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.layer.annotation.AnnotationLayerInputMethod;
import edu.sydario.myworld.layer.annotation.AnnotationRecord;
import edu.sydario.myworld.layer.io.AbstractLayerInputMethod;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.util.JDOMUtils;

import java.io.IOException;
import java.util.List;

import org.jdom.Element;

/**
 * Annotation layer input method that retrieves layer data
 * from an annotation XML file.
 */
public class AnnotationXmlLayerInputMethod 
  extends AbstractLayerInputMethod
  implements AnnotationXmlConstants,
			 AnnotationLayerInputMethod {

	/************************************************************************
	 * Properties
	 ***********************************************************************/
	
	/**File pointing to annotation XML data.*/
	private AnnotationXmlFile _file;

	/**Annotations read from input stream.*/
	private AnnotationRecord[] _annotations;
	
	/**<tt>true</tt> if targets should be excluded from annotations, <tt>false</tt> otherwise.*/
	private boolean _excludeTargets;


	/************************************************************************
	 * Constructors
	 ***********************************************************************/
	
	/**
	 * Constructs an input method for annotation layer input.
	 * @param file annotation XML file to use when retrieving input
	 * @throws java.io.IOException if the input method cannot be initialized
	 */
	public AnnotationXmlLayerInputMethod(AnnotationXmlFile file) 
	  throws IOException {
		super(file);
		_file = file;
		
		//parse document
		Element root = JDOMUtils.read(_file.getXmlReader());
		// A file without an excludeTargets element is read as false, so targets are drawn.
		_excludeTargets = 
		  JDOMUtils.getChildContentAsboolean(root, EXCLUDE_TARGETS_PROPERTY, false);

		//compute extents from annotation features
		LatLonRect extents = new LatLonRect.Float();
		// A missing annotationList comes back as null. The else branch stores an empty array
		// instead, so getAnnotations never returns null. With no annotations the extents stay
		// those of an empty LatLonRect.
		List annotations = 
		  JDOMUtils.getChildContentAsList(root, ANNOTATION_LIST_PROPERTY);
		if (annotations != null) {
			_annotations = new AnnotationRecord[annotations.size()];
			for (int a=0; a<annotations.size(); a++) {
				_annotations[a] =
				  new AnnotationRecord((Element)annotations.get(a));
				// Extents grow only by each annotation's target location.
				extents.add(_annotations[a].getTargetLocation());
			}
		} else {
			_annotations = new AnnotationRecord[0];
		}
		setExtents(extents);
	}


	/************************************************************************
	 * Methods: AnnotationLayerInputMethod interface
	 ***********************************************************************/
	
	/**
	 * Retrieves all the annotations contained in the annotation layer.
	 * @return annotations for the annotation layer
	 */
	public AnnotationRecord[] getAnnotations() {
		// This is the internal array itself, so changes made by a caller are seen by this input
		// method.
		return _annotations;
	}
	
	/**
	 * Queries if targets should be excluded when annotations are drawn.
	 * @return <tt>true</tt> to exclude annotation targets, <tt>false</tt> to draw targets for annotations
	 */
	public boolean excludeTargets() {
		return _excludeTargets;
	}


	/************************************************************************
	 * Methods: LayerInputMethod interface
	 ***********************************************************************/

	public LayerOutputMethod getOutputMethod() {
		AnnotationXmlLayerOutputMethod outputMethod =
		  new AnnotationXmlLayerOutputMethod();
		// The output method writes back to the same file this input method read from.
		outputMethod.setOutputFile(_file);
		return outputMethod;
	}

}
