package edu.sydario.myworld.layer.io.annotationxml;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.ExtensionFileFilter;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.io.AbstractLayerDataFile;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.util.FileUtils;
import edu.sydario.myworld.util.I18n;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.swing.Icon;

/**
 * Represents a file pointing to annotation data.
 */
public class AnnotationXmlFile 
  extends AbstractLayerDataFile
  implements AnnotationXmlConstants {
	
	/************************************************************************
	 * Constants
	 ***********************************************************************/
	
	/**Filter for selecting annotation XML files.*/
	public static final AbstractFileFilter FILE_FILTER =
	  new ExtensionFileFilter(I18n.getString("filetype.annotation"), 
							  AbstractFileFilter.FILES_ONLY, new String[] {ANNOTATION_XML_FILE_EXTENSION});
	
	
	/************************************************************************
	 * Constructors
	 ***********************************************************************/
	
	/**
	 * Constructs an annotation XML file for the given data file.
	 * @param dataFile annotation XML data file
	 */
	public AnnotationXmlFile(File dataFile) {
		super(dataFile);
	}


	/************************************************************************
	 * Methods
	 ***********************************************************************/
	
	/**
	 * Retrieves a reader for loading annotation XML data.
	 * @return reader for annotation XML data
	 * @throws java.io.IOException if an I/O error occurs
	 */
	public Reader getXmlReader() throws IOException {
		// The charset is fixed to UTF-8 rather than the platform default, so reading a file does
		// not depend on the machine it runs on.
		return FileUtils.createReader(_dataFile, Charset.forName("UTF-8"));
	}
	
	/**
	 * Retrieves a writer for saving annotation XML data.
	 * @return writer for saving annotation XML data
	 * @throws java.io.IOException if an I/O error occurs
	 */	
	public Writer getXmlWriter() throws IOException {
		return FileUtils.createUTFWriter(_dataFile);
	}
		
	/**
	 * Retrieves the icon for the file.
	 * @param open <tt>true</tt> to retrieve the icon when the file is "open", <tt>false</tt> to retrieve the icon when the file is "closed"
	 * @return icon
	 */
	public Icon getIcon(boolean open) {
		// The same icon is returned whether open is true or false.
		return ImageFactory.getImageIcon("files/Annotation18.gif");
	}

	/**
	 * Each call builds a new input method, which parses the whole file in its constructor. A
	 * malformed or unreadable file therefore fails here with an IOException.
	 */
	public LayerInputMethod getInputMethod() throws IOException {
		return new AnnotationXmlLayerInputMethod(this);
	}

}
