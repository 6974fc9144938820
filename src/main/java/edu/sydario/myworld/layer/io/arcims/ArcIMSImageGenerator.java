package edu.sydario.myworld.layer.io.arcims;

import com.esri.mo2.cs.geom.Envelope;
import com.esri.mo2.map.img.ImageServerLayer;
import com.esri.mo2.svr.map.Map;

import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.graphics.ImageGraphic;
import edu.sydario.myworld.gui.EditorPanel;
import edu.sydario.myworld.layer.image.ImageGenerator;
import edu.sydario.myworld.layer.image.ImageLayerView;
import edu.sydario.myworld.projection.Projection;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Generates images from an ArcIMS image layer.
 */
public class ArcIMSImageGenerator
  extends ImageGenerator {

	/************************************************************************
	 * Constants
	 ***********************************************************************/
	
	/**Empty image that is displayed as a placeholder.*/
	private static final BufferedImage EMPTY_IMAGE;
	static {
		// A 1x1 transparent ARGB image is shared by all generators.
		EMPTY_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
	}
	
	
	/************************************************************************
	 * Properties
	 ***********************************************************************/
	
	/**Layer that images are created from.*/
	private ImageServerLayer _layer;
	
	/**Object specifying the state information of the image layer.*/
	private ImageLayerState _layerState;
	
	/**Map created from the image server layer.*/
	private Map _map;
	
	/**Extent of the ArcIMS image layer.*/
	private Envelope _extent;
	
	/**Projection used by the image layer.*/
	private Projection _projection;
	

	/************************************************************************
	 * Constructors
	 ***********************************************************************/
	
	/**
	 * Constructs a generator for ArcIMS image layers.
	 * @param layer ArcIMS layer that the generator creates images from
	 * @throws java.io.IOException if an I/O error occurs
	 */
	public ArcIMSImageGenerator(ImageServerLayer layer)
	  throws IOException {

		//retrieve map and layer settings
		_layer = layer;
		// The state is captured from the layer at construction. Later changes reach the layer only
		// through setState.
		_layerState = new ImageLayerState(layer);
		_map = new Map();
		_map.addLayer(_layer);
		_extent = _layer.getExtent();
		// The map starts at the full layer extent. Each getImage call passes its own requested
		// extent.
		_map.setExtent(_extent);
		_map.setCoordinateSystem(_layer.getDataset().getCoordinateSystem());
		_projection =
		  ArcIMSUtils.getProjection(_layer.getDataset().getCoordinateSystem());
	}
	
	
	/************************************************************************
	 * Methods: implementation
	 ***********************************************************************/
	
	/**
	 * Retrieves the bounding rectangle of the image layer.
	 * @return bounding rectangle of the image layer
	 */
	public Envelope getExtent() {
		return _extent;
	}


	/************************************************************************
	 * Methods: ImageGenerator
	 ***********************************************************************/
	
	public ImageLayerState getState() {
		return _layerState;
	}

	public void setState(ImageLayerState state) {
		ImageLayerState prevState = _layerState;
		_layerState = state;
		// The new state is stored even when equal to the previous one. Only a differing state is
		// applied to the layer and fires an "image" change.
		if (!state.equals(prevState)) {
			state.apply(_layer);
			_propertySupport.firePropertyChange("image", prevState, state);
		}
	}

	public boolean isDynamic() {
		return true;
	}

	public Projection getProjection() {
		return _projection;
	}

	public ImageGraphic getImage(ModelToPixelTransform trans, Rectangle2D rect)
	  throws IOException {

		//compute fitting extent
		Envelope reqExtent = null;
		if (rect != null) {
			reqExtent = new Envelope();
			// The requested rectangle is clipped to the layer extent. If the view lies wholly
			// outside, an empty placeholder over the full extent is returned instead of a request.
			Rectangle2D.intersect(_extent, rect, reqExtent);

			//image view outside of extents
			if (reqExtent.getWidth() <= 0 || reqExtent.getHeight() <= 0)
				return
				  new ImageGraphic(
				    EMPTY_IMAGE,
				    new AffineTransform(
				      _extent.getWidth(), 0.0, 0.0, -_extent.getHeight(),
				      _extent.getMinX(), _extent.getMaxY()
				    )
				  );
		} else
			reqExtent = _extent;

		//create image within bounds of the given transform
		Dimension size = null;
		// The pixel size is the model extent times the transform scale, truncated. For example, an
		// extent of 2.5 x 1.0 at scale 400 gives 1000 x 400.
		if (trans != null)
			size =
			  new Dimension(
			    (int)(reqExtent.getWidth() * trans.getScale()),
			    (int)(reqExtent.getHeight() * trans.getScale())
			  );
		else {
			
			//scale the larger side to 1024 pixels
			double scale = 1024 / Math.max(reqExtent.getWidth(), reqExtent.getHeight());
			size =
			  new Dimension(
			    (int)(reqExtent.getWidth() * scale),
			    (int)(reqExtent.getHeight() * scale));
		}

		//only sizes between 1 and 10000 pixels per side are requested
		BufferedImage image = EMPTY_IMAGE;
		if (size.width > 0 && size.height > 0 &&
			size.width <= 10000 && size.height <= 10000) {
			if (size.width > 0 && size.height > 0) {
				image = _map.getImage(size, reqExtent);
			} else {
				size.width = 1;
				size.height = 1;
			}
			
			// The transform maps pixels to model units, with the origin at the top-left corner
			// (minX, maxY). y is negated because image rows run down while model y runs up. For
			// example, width 4 over 1024 pixels gives 1/256 unit per pixel.
			return
			  new ImageGraphic(
			    image,
				new AffineTransform(
				  reqExtent.getWidth() / size.width, 0.0, 0.0,
				  -reqExtent.getHeight() / size.height,
				  reqExtent.getMinX(), reqExtent.getMaxY()
				)
			  );
		}
		
		// Reached when either side is zero, negative or over 10000 pixels, as happens for a
		// degenerate or huge layer extent.
		throw new IOException("server configuration error: invalid layer extents");
	}


	/************************************************************************
	 * Methods: editing
	 ***********************************************************************/
	
	public EditorPanel getEditor(ImageLayerView layer) {
		return new ArcIMSImageInformationEditorPanel(layer, this);
	}

}
