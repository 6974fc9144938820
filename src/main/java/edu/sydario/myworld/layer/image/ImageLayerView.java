package edu.sydario.myworld.layer.image;

import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.graphics.Graphic;
import edu.sydario.myworld.graphics.ImageGraphic;
import edu.sydario.myworld.gui.EditorPanel;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.NetworkIOException;
import edu.sydario.myworld.util.gui.EmptyIcon;
import edu.sydario.myworld.util.worker.ThreadedWorker;
import edu.sydario.myworld.util.worker.Worker;
import edu.sydario.myworld.util.worker.WorkerCompletionListener;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A view of an image generator.
 */
public final class ImageLayerView extends LayerView implements WorkerCompletionListener {
    private ImageLayer _layer;
    private Icon _icon;
    private Rectangle2D _imageBounds;
    /**
     * This holder is shared between getGraphics and the synchronized workerComplete, so it is
     * accessed only through synchronized methods.
     */
    private GraphicVar _savedGraphic;
    private Worker _worker;
    /**
     * -1 means nothing has been reported yet, so the first failure is always reported.
     */
    private long _lastExceptionReported;
    
    // synchronized holder for a graphic loaded in the background
    private static final class GraphicVar {
        private ImageGraphic _graphic = null;
        
        private synchronized ImageGraphic get() {
            return _graphic;
        }
        
        private synchronized void set(ImageGraphic graphic) {
            _graphic = graphic;
        }
    }
    
    /**
     * A worker that loads an image from an image generator in a separate thread.
     */
    private static final class ImageLoadingWorker extends ThreadedWorker {
    	private final ImageLayerView _view;
    	private final ModelToPixelTransform _transform;
    	private final Rectangle2D _bounds;
    	
    	/**
    	 * Creates a worker that asks the specified image layer view's layer's image generator
    	 * for an image appropriate for the specified transform and pixel bounds.
    	 *
    	 * @param view the image layer view for which to generate an image
    	 * @param transform the current model to pixel transform
    	 * @param bounds the current view bounds
    	 */
    	public ImageLoadingWorker(ImageLayerView view, ModelToPixelTransform transform, Rectangle2D bounds) {
    		_view = view;
    		_transform = transform;
    		_bounds = bounds;
    	}
    	
    	public Object construct() throws InterruptedException {
    		try {
	            // taskCompleted sits in finally so that every taskInitiated is paired with it,
	            // even on interruption or a runtime exception.
	            _view.taskInitiated();
    			return _view.getImageLayer().getGenerator().getImage(_transform, _bounds);
    		} catch (IOException e) {
    			// The IOException is returned as the result instead of thrown; workerComplete
    			// tells it apart from an image with instanceof.
    			return e;
    		} finally {
	            _view.taskCompleted();
    		}
    	}
    }
    
    /**
     * Creates a view for the specified image generator.
     *
     * @param layer the image layer for which this class is a view
     */
    public ImageLayerView(ImageLayer layer) {
        super(layer);
        _layer = layer;
        _icon = new EmptyIcon(ICON_SIZE);
        _savedGraphic = new GraphicVar();
        _worker = null;
        _lastExceptionReported = -1;
    }
    
    /**
     * Returns the image layer associated with this view.
     *
     * @return the image layer associated with this view
     */
    public ImageLayer getImageLayer() {
        return _layer;
    }
    
    /**
     * Returns the currently rendered image or a new static representation
     * of this image layer.
     *
     * @return the currently rendered image or a new static representation
     * @throws IOException if the image generator cannot load the image
     */
    public ImageGraphic getLastImage() throws IOException {
    	// If no graphic is held yet, this asks the generator with null arguments, which the
    	// generator contract permits when isDynamic() is false.
    	if (_graphics != null && _graphics.length > 0 && _graphics[0] != null) {
    		return (ImageGraphic)_graphics[0];
    	} else {
    		return getImageLayer().getGenerator().getImage(null, null);
    	}
    }
    
    private Icon createIcon(RenderedImage image) {
        BufferedImage iconImage = new BufferedImage(ICON_SIZE.width, 
                                                    ICON_SIZE.height, 
                                                    BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (Graphics2D)iconImage.getGraphics();
        if (image != null) {
            // Each axis is scaled separately to fill the icon: a 400 x 200 image in a 20 x 20 icon
            // scales by 0.05 and 0.1, so the aspect ratio is not kept. With a null image the icon
            // stays black.
            g.drawRenderedImage(image, AffineTransform.getScaleInstance(
                (double)iconImage.getWidth() / (double)image.getWidth(), 
                (double)iconImage.getHeight() / (double)image.getHeight())
                );
        }
        g.dispose();
        return new ImageIcon(iconImage);
    }
    
    public Icon getIcon() {
        return _icon;
    }
    
    public void identify(Point2D probe, ModelToPixelTransform transform, Projection pixelProjection) {
    }
    
    public void getInformation(Point2D probe, ModelToPixelTransform transform, Projection pixelProjection, int flags) {
    }
    
    /**
     * <p>Generates and returns a raster image appropriate for the specified rectangle
     * and using the current pixel-to-model transform, which is also appropriate for
     * this rectangle.  If the generator indicates that it is dynamic (using the
     * <code>isDynamic()</code> method), a worker thread will generate a new image
     * in the background.</p>
     *
     * @param bounds the desired bounds to fill
     * @return the graphics of this view, or no graphics if no image is available
     */
    public synchronized Graphic[] getGraphics(Rectangle2D bounds) {
    	ModelToPixelTransform transform = getTransform();
    	ImageGenerator generator = _layer.getGenerator();
    	
    	// With no graphics yet, this uses an image left by the worker or fetches one
    	// synchronously. With graphics present, it may start a background reload instead.
    	if (_graphics == null) {
	    	ImageGraphic savedGraphic = _savedGraphic.get();
	    	if (savedGraphic == null && transform != null) { // fetch from image generator
		    	try {
					savedGraphic = generator.getImage(transform, bounds);
				} catch (IOException e) {
                    long currentTime = System.currentTimeMillis();
                    // Reports are throttled to one per 30 seconds: failures at 0 s, 10 s and 31 s
                    // give reports at 0 s and 31 s only.
                    if ((currentTime - _lastExceptionReported) > 30000) {
                    	_lastExceptionReported = currentTime;
                    	if (e instanceof NetworkIOException) {
                    		ErrorReporter.getInstance().reportNetworkReadException(
                    				I18n.getString("error.action.reading.image"), 
                    				((NetworkIOException)e).getAddress(), e);
                    	} else {
                    		ErrorReporter.getInstance().reportSeriousException(
                    				I18n.getString("error.action.reading.image"), e);
                    	}
                    }
				}
	    	}
	    	// On failure _graphics stays null, so the next call tries again.
	    	if (savedGraphic != null) { // i.e., we managed to load it
		    	_icon = createIcon(savedGraphic.getImage());
	            // The bounds are cloned so that later changes to the caller's rectangle cannot
	            // alter the stored bounds.
	            _imageBounds = (Rectangle2D)bounds.clone();
	            _graphics = new Graphic[]{ savedGraphic };
	            _changeSupport.fireChange();
	    	}
    	} else if (generator.isDynamic() 					// the image is dynamic
    			&& transform != null 						// and we have a transform
    			&& _imageBounds != null
    			&& !_imageBounds.equals(bounds)
    			) {
    		// the current bounds of the image and the desired bounds 
    		// are different: regenerate the image
    		if (_worker != null) {
    			// The superseded worker's result would be ignored anyway, because workerComplete
    			// accepts only the current worker.
    			_worker.interrupt();
    		}
    		_worker = new ImageLoadingWorker(this, transform, bounds);
    		_worker.addCompletionListener(this);
    		_worker.start();
            // The bounds are recorded at start, so repeated calls with the same bounds do not
            // start more workers.
            _imageBounds = (Rectangle2D)bounds.clone();
    	}
    	return (_graphics == null) ? Graphic.NO_GRAPHICS : _graphics;
    }
    
    public void invalidateView() {
        super.invalidateView();
        // Clearing the saved graphic makes a later getGraphics with no graphics fetch from the
        // generator instead of reusing a stale image.
        _savedGraphic.set(null);
    }
    
    
    public boolean canEditAppearance() {
        return true;
    }
    
    protected EditorPanel createAppearanceEditorPanel() {
        return new ImageLayerEditorPanel(this);
    }
    
    
    public boolean canEditInformation() {
        return true;
    }
    
    protected EditorPanel createInformationEditorPanel() {
    	return _layer.getGenerator().getEditor(this);
    }
    
    /**
     * Receives completion of the background image loading worker and updates
     * the view with the loaded image.
     *
     * @param worker the worker that is finished working in the background
     */
    public synchronized void workerComplete(Worker worker) {
    	if (worker == _worker) {
    		Object result = worker.get();
    		if (result instanceof ImageGraphic) {
		        // invalidateView clears _savedGraphic, so the new graphic must be stored after it.
		        // Reversing the order would discard the loaded image.
		        invalidateView();
		        _savedGraphic.set((ImageGraphic)result);
    		} else if (result instanceof Throwable) {
    			((Throwable)result).printStackTrace();
    		}
    		// Only the current worker clears the field; results from stale workers are dropped.
    		_worker = null;
    	}
    }
    
}
