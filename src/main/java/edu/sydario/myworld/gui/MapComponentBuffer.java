/*
 * Paints map layers into off-screen images on a worker thread so that a repaint can be interrupted
 * and restarted. invalidate stops any running RepaintWorker, creates a BufferPair sized to the map
 * if none exists, clears the source image to the background colour and starts a new worker. The
 * worker paints visible layers from the highest list index down into the volatile target image.
 * After each layer it copies target into source and asks the map to repaint. paint then draws
 * source at the current offset, and every access to source is synchronized on it because the
 * worker and the painting thread share it.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.util.worker.ThreadedWorker;
import edu.sydario.myworld.util.worker.Worker;
import edu.sydario.myworld.util.worker.WorkerCompletionListener;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/* package */
final class MapComponentBuffer   implements WorkerCompletionListener
{
  /**
   * Region of the buffers that paint draws; it may be smaller than the buffers, because setSize
   * keeps buffers that are at least as large.
   */
  private Dimension  _size = new Dimension(0, 0);
  private Point      _offset = new Point(0, 0);

  /**
   * Stays null until invalidate finds a graphics configuration and a positive size, and is reset
   * to null by setSize when the size grows.
   */
  private BufferPair  _buffers = null;
  /**
   * The repaint currently in progress; workerComplete clears it when that worker finishes.
   */
  private RepaintWorker  _worker = null;


  /**
   * Constructor
   */
  public MapComponentBuffer()
  { }

  public void paint(Graphics  graphics)
  {
    if (_buffers != null)
      synchronized (_buffers.source)
      {
        // Copies the top-left _size region of source to a rectangle starting at _offset; with
        // offset (10,5) and size 200x100, source (0,0)-(200,100) lands on (10,5)-(210,105).
        graphics.drawImage(_buffers.source,
                           _offset.x,
                           _offset.y,
                           _offset.x + _size.width,
                           _offset.y + _size.height,
                           0,
                           0,
                           _size.width,
                           _size.height,
                           null);
      }  // synchronized
  }  // method


  public void invalidate(MapComponent  map)
  {
    // Interrupting makes the old worker stop after its current layer, so it does not keep copying
    // stale layers into source.
    if (_worker != null)
      _worker.interrupt();
    
    if (_buffers == null)
    {
      GraphicsConfiguration  configuration = map.getGraphicsConfiguration();
      Dimension              size = map.getSize();
      
      // No configuration or an empty size means no images can be created, so nothing is
      // invalidated and paint draws nothing until a later call succeeds.
      if ((configuration == null) || (size.width <= 0) || (size.height <= 0))
        return;
  
      _buffers = new BufferPair(configuration, size);
    }  // if
    
    // Until the new worker copies its first layer, paint shows only the background.
    synchronized (_buffers.source)
    {
      Graphics2D  graphics = _buffers.source.createGraphics();
      
      try
      {
        graphics.setColor(map.getBackground());
        graphics.fillRect(0, 0, map.getWidth(), map.getHeight());
      }
      finally
      {
        graphics.dispose();
      }
    }  // synchronized
    
    // A fresh worker is created for each invalidation, and registering this buffer lets
    // workerComplete forget it once it is done.
    _worker = new RepaintWorker(map, _buffers);
    _worker.addCompletionListener(this);
    _worker.start();
  }  // method
  
  public Dimension getSize()
  {
    return (Dimension) _size.clone();
  }  // method
  
  public void setSize(Dimension  size)
  {
    // Only growth past the buffer in either dimension discards the buffers. With 800x600 buffers,
    // 800x700 drops them and 640x480 keeps them.
    if (_buffers != null)
      if ((size.width > _buffers.size.width) || (size.height > _buffers.size.height))
        _buffers = null;
    
    _size = (Dimension) size.clone();
  }  // method
  
  public Point getOffset()
  {
    return _offset;
  }  // method
  
  public void setOffset(Point  offset)
  {
    _offset = (Point) offset.clone();
  }  // method


  /**
   * Implements WorkerCompletionListener
   */
  public synchronized void workerComplete(Worker  worker)
  {
    // An interrupted older worker can finish after a newer one has started, and it must not clear
    // the newer worker's reference.
    if (worker == _worker)
    {
      _worker = null;
    }  // if
  }  // method
  
  
  /**
   * Keeps a pair of matching volatile and compatible images for double-buffering.
   */
  private static class BufferPair
  {
    public final VolatileImage    target;
    public final BufferedImage    source;
    public final Dimension        size;
    
    public BufferPair(GraphicsConfiguration  configuration, Dimension  size)
    {
      // The volatile target receives layer painting and source is the ordinary image that paint
      // reads; both have the same dimensions.
      target = configuration.createCompatibleVolatileImage(size.width, size.height);
      source = configuration.createCompatibleImage(size.width, size.height);
      this.size = (Dimension) size.clone();
    } 
  }  // class
  
  
  /**
   * Worker that repaints a MapComponent in a separate thread. This allows the act
   * of repainting to be interrupted.
   */
  private static class RepaintWorker   extends ThreadedWorker
  {
    private final MapComponent     _map;
    private final BufferPair       _buffers;
    private final Runnable         _repainter;
    
    /**
     * Constructor
     * 
     * @param map          map to be repainted.
     * @param buffers      pair of buffers used in double-buffering
     *                     technique.
     */
    public RepaintWorker(MapComponent  map, BufferPair  buffers)
    {
      _map = map;
      _buffers = buffers;
      // Passed to invokeAndWait so the worker waits until the event thread has handled the repaint
      // request before painting the next layer.
      _repainter = new Runnable()
      {
        public void run()
        {
          _map.repaint();
        }
      };
    }
    
    /**
     * Actually performs work.
     */
    public Object construct()
      throws InterruptedException
    {
      // Holding target's lock serialises workers, so a worker started by invalidate waits until
      // the interrupted one has left this block.
      synchronized (_buffers.target)
      {
        // Get a reference to the layer list.
        LayerViewList  model = _map.getModel();
        Rectangle2D    modelBounds = _map.getModelBounds();
        Graphics2D     graphics = _buffers.target.createGraphics();
        
        try
        {
          // Erase the background.
          graphics.setColor(_map.getBackground());
          graphics.fillRect(0, 0, _map.getWidth(), _map.getHeight());
          
          // Paint each layer.
          for (int  i = 0; i < model.getSize(); i++)
          {
            // Paint the layer, if visible.
            LayerView  layer = model.getView(model.getSize() - 1 - i);
            
            // A layer is skipped when it is hidden or not shown at the map's current proportional
            // scale, but the interrupt check and the copy still run for it.
            if (layer.isVisible() &&
                layer.displayAtScale(_map.getProportionalScale()))
            {
              try
              {
                // The finally block makes taskCompleted run even when paint throws.
                layer.taskInitiated();
                layer.paint(graphics, modelBounds);
              }
              finally
              {
                layer.taskCompleted();
              }
            }  // if
            
            // Check this thread's status.
            getStatus().checkInterrupted();
            
            // Update the source image.
            synchronized (_buffers.source)
            {
              // Copying after each layer lets paint show partial results while later layers are
              // still being drawn.
              Graphics2D  sourceGraphics = _buffers.source.createGraphics();
              
              try
              {
                sourceGraphics.drawImage(_buffers.target, 0, 0, null);
              }
              finally
              {
                sourceGraphics.dispose();
              }  // finally
            }  // synchronized
            
            // Repaint the map, unless this is the last layer, when
            // this should be done after completion.
            if (i < model.getSize() - 1)
              try
              {
                // Skipped for the last layer, because the repaint after the synchronized block
                // covers it.
                SwingUtilities.invokeAndWait(_repainter);
              }
              catch (InvocationTargetException  expected)
              {
                // The failure is only printed, and painting continues with the next layer.
                expected.printStackTrace();
              }
          }  // for
        }
        catch (InterruptedException  abort)
        {
          // Painting was aborted; stop drawing the remaining layers.
        }
        catch (Exception  unexpected)
        {
          unexpected.printStackTrace();
          // The exception becomes the worker's result, and the final repaint is skipped.
          return unexpected;
        }
        finally
        {
          graphics.dispose();
        }
      }  // synchronized
      
      // Reached after all layers are painted or after an interruption, in which case the layer
      // painted just before the interrupt check is not copied into source.
      _map.repaint();
      return null;
    }
  }  // class
}
