package edu.sydario.myworld.layer.graticule;

import edu.sydario.myworld.file.AbstractFileFilter;
import edu.sydario.myworld.file.ExtensionFileFilter;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.io.AbstractLayerDataFile;
import edu.sydario.myworld.layer.io.AbstractLayerInputMethod;
import edu.sydario.myworld.layer.io.AbstractLayerOutputMethod;
import edu.sydario.myworld.layer.io.LayerInputMethod;
import edu.sydario.myworld.layer.io.LayerOutputMethod;
import edu.sydario.myworld.util.I18n;

import java.io.File;
import java.io.IOException;

import javax.swing.Icon;

/**
 * The class of objects that can represent graticule files.
 */
public final class GraticuleLayerFile	extends AbstractLayerDataFile
{
	public	static final	String	GRATICULE_FILE_EXTENSION	="grt";
	public	static final AbstractFileFilter	FILE_FILTER	= new	ExtensionFileFilter(I18n.getString("filetype.graticule"),	AbstractFileFilter.FILES_ONLY,new	String[]{GRATICULE_FILE_EXTENSION});
	
	
	/**
	 * An	input method	for	importing a	graticule
	 * layer.
	 */
	public	static	final	class	Input	extends		AbstractLayerInputMethod
	{
		/**
		 * Creates	a	new	input	method	for	reading	a	graticule
		 * layer	from the specified file.
		 *
		 * @exception	IOException
		 */
		public	Input(GraticuleLayerFile	file)	throws IOException
		{
			super(file);
			// When the layer name is just the file name, it is replaced by the localized graticule
			// name.
			if (getLayerName().equals(file.getName()))
			{
				setLayerName(I18n.getString("layer.graticule.name"));
			}
		    // A graticule always covers the whole world, whatever the file holds.
		    setExtents(LatLonRect.WORLD_EXTENTS);
		}
		
		public	LayerOutputMethod	getOutputMethod()
		{
			Output	output	=new Output();
			// The output method writes back to the same file this input came from.
			output.setOutputFile(getFile());
			return(output);
		}
	}
	
	/**
   * An output method for exporting a graticule layer.
   */
	public	static	final	class	Output extends AbstractLayerOutputMethod
	{

	    // Creates a default graticule output method.
		public	Output()
		{
			super(I18n.getString("outputmethod.graticule"));
		}
	
		/**
     * Returns the extension used for graticule files, which is "grt".
     */
		public	String	getFileExtension()
		{
			return(GRATICULE_FILE_EXTENSION);
		}
	
		public	boolean	canSave(LayerView	view)
		{
			return(view instanceof GraticuleLayerView);
		}
	
		/**
     * Saves a graticule layer.
     *
     * @exception	IOException
     */
		public	void	saveLayer(	LayerView view, boolean	inUI) throws IOException
		{
			// _outputFile must be a GraticuleLayerFile, as set by Input.getOutputMethod. The file
			// is only created empty, because the layer data itself is not written to it.
			super.saveLayer(view, inUI);
			((GraticuleLayerFile) _outputFile).ensureExists();			
		}
	}

	public GraticuleLayerFile(File file)
	{
		super(file);		
	}
	
	/**
   * Ensures that the file exists (as an empty file).
   *
   * @exception IOException           If the file cannot be created
   */
	public	void ensureExists()	throws	IOException
	{
		// An existing file is left as it is, so its contents are never truncated.
		if (!_dataFile.exists())
		{
			_dataFile.createNewFile();
		}
	}
	
	public	Icon getIcon(boolean big)
		{
			// The same icon is returned whatever the value of big.
			return ImageFactory.getImageIcon("files/Graticule18.gif");
		}

	public	LayerInputMethod getInputMethod()	throws	IOException
	{
		return(new Input(this));
	}
}
