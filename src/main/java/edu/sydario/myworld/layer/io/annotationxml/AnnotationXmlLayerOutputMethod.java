/*
 * Writes an annotation layer view's records to its output file as one XML document: a root element
 * holding an annotation list, with one child per record built by that record's own marshal call,
 * followed by the exclude-targets flag. It accepts only annotation layer views, and it writes
 * through the output file's XML writer, so the output file it is given must be an annotation XML
 * file.
 */
package edu.sydario.myworld.layer.io.annotationxml;

import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.annotation.AnnotationLayer;
import edu.sydario.myworld.layer.annotation.AnnotationLayerView;
import edu.sydario.myworld.layer.annotation.AnnotationRecord;
import edu.sydario.myworld.layer.io.AbstractLayerOutputMethod;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;

import java.io.IOException;

import org.jdom.Element;

/**
 * Saves annotation layers as annotation XML data.
 */
public class AnnotationXmlLayerOutputMethod
  extends AbstractLayerOutputMethod
  implements AnnotationXmlConstants {

	/************************************************************************
	 * Constructors
	 ***********************************************************************/
	
	/**
	 * Constructs a layer output method for saving annotation XML documents.
	 */
	public AnnotationXmlLayerOutputMethod() {
		super(I18n.getString("outputmethod.annotationxml"));
	}
	
	/************************************************************************
	 * Methods
	 ***********************************************************************/
	
	public String getFileExtension() {
		return ANNOTATION_XML_FILE_EXTENSION;
	}

	public boolean canSave(LayerView layer) {
		return layer instanceof AnnotationLayerView;
	}

	public void saveLayer(LayerView layer, boolean inUI) throws IOException {
		// The superclass save runs before any XML is built, so if it throws, nothing is written to
		// the file.
		super.saveLayer(layer, inUI);
		// This cast relies on canSave having returned true for this view; any other view type
		// throws a ClassCastException here.
		AnnotationLayer annotationLayer = 
		  ((AnnotationLayerView)layer).getAnnotationLayer();

		//create annotation list
		Element root = new Element(ROOT_ELEMENT_NAME);
		Element annotationList = new Element(ANNOTATION_LIST_PROPERTY);
		AnnotationRecord[] annotations = annotationLayer.getAnnotations();
		// Records are marshalled in array order. An empty array still produces an empty list
		// element.
		for (int a=0; a<annotations.length; a++)
			annotationList.addContent(
			  annotations[a].marshal(new Element(ANNOTATION_PROPERTY)));
		root.addContent(annotationList);

		//save out exclude targets property
		root.addContent(
		  JDOMUtils.createElement(
		    EXCLUDE_TARGETS_PROPERTY, annotationLayer.excludeTargets()));

		//write data out
		JDOMUtils.write(root, ((AnnotationXmlFile)_outputFile).getXmlWriter());
	}

}
