package edu.sydario.myworld.util.window;

import edu.sydario.myworld.util.MyArrayList;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractListModel;
import javax.swing.SwingUtilities;

/**
 * Abstract implementation of OpaqueFrameManager.  This class implements
 * caching of the frame that "owns" each frame and of the frames
 * "owned" by each frame.
 *
 */
public abstract class AbstractOpaqueFrameManager extends AbstractListModel
  implements OpaqueFrameManager
{
  /**
   * Singleton set once through initialize(); getInstance() throws until then.
   */
  private static WindowManager _instance = null;
  /**
   * Weak keys: per window, the cursor in use before the first wait call, plus how many wait calls
   * are still unmatched. Read and written only on the event dispatch thread.
   */
  private static WeakHashMap _savedCursors = new WeakHashMap();
  public static final Cursor WAIT_CURSOR =
                             Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
  /**
   * Set the singleton instance.  There can be only one.
   */
  public static final void initialize(WindowManager manager)
  {
    // A second initialize() throws; nothing here clears the instance, so it cannot be replaced.
    if (_instance != null)
    {
      throw new IllegalStateException("error manager is already initialized");
    }
    _instance = manager;
  }
  /**
   * True if the instance has been initialized
   */
  public static final boolean initialized()
  {
    return (_instance != null);
  }
  /**
   * Return the singleton instance.
   */
  public static final WindowManager getInstance()
  {
    if (_instance == null)
    {
      // Throws rather than returning null, so callers that may run before initialize() should
      // check initialized() first.
      throw new NullPointerException("error manager not initialized");
    }
    return _instance;
  }
  /**
   * Use the WAIT cursor in the given window.  Nested calls are counted;
   * the wait cursor stays active until restoreCursor(window) has been
   * called as many times.
   */
  protected static void useWaitCursor(final Window window)
  {
    if (window == null)
    {
      return;
    }
    // The cursor table is only touched on the event dispatch thread; calls from other threads are
    // queued in call order and run there later.
    if (SwingUtilities.isEventDispatchThread())
    {
      CursorRec rec = (CursorRec)_savedCursors.get(window);
      if (rec != null)
      {
        // Nested call: the saved cursor stays the one from before the first call. Two uses and one
        // restore leave the wait cursor showing.
        rec.waitCount++;
      }
      else
      {
        // Save the current cursor before switching, so the final restore returns to it and not to
        // WAIT_CURSOR.
        _savedCursors.put(window, new CursorRec(window.getCursor()));
        window.setCursor(WAIT_CURSOR);
      }
    }
    else
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          useWaitCursor(window);
        }
      });
    }
  }
  /**
   * Restore the old cursor in the specified window
   */
  protected static void restoreCursor(final Window window)
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      CursorRec rec = (CursorRec)_savedCursors.get(window);
      // A restore with no matching use finds no record and does nothing.
      if (rec != null)
      {
        rec.waitCount--;
        // Only the last matching restore resets the cursor. Dropping the entry lets the next use
        // save a fresh cursor.
        if (rec.waitCount == 0)
        {
          window.setCursor(rec.cursor);
          _savedCursors.remove(window);
        }
      }
    }
    else
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          restoreCursor(window);
        }
      });
    }
  }
  /**
   * Cursor saved at the first wait call, and the count of outstanding calls, which starts at 1 for
   * that call.
   */
  private static final class CursorRec
  {
    public final Cursor cursor;
    public int waitCount;
    
    public CursorRec(final Cursor cursor)
    {
      this.cursor = cursor;
      this.waitCount = 1;
    }
  }  
  
  /**
   * Owner to list of owned frames, and frame to owner. setFrameOwner keeps the two in step.
   */
  private Map _ownerFramesTable;
  private Map _frameOwnerTable;
  
  /**
   * Create a new AbstractOpaqueFrameManager.
   */
  public AbstractOpaqueFrameManager()
  {
    super();
    //////////////////////////////////////////////////
    ////                                          ////
    //// We use WeakHashMaps here because we want ////
    //// our containers to not hold a reference   ////
    //// to the keys.                             ////
    ////                                          ////
    //////////////////////////////////////////////////
    _ownerFramesTable = new WeakHashMap();
    _frameOwnerTable = new WeakHashMap();
  }
  /**
   * Make the frame show up in some sort of useable GUI context.
   * This method should place the given frame in a context where
   * it can be seen and used by the user.  For example, in a JFrame
   * or JInternalFrame.
   *
   * @param frame The frame to make show up.
   */
  protected abstract void show(OpaqueFrame frame);
  /**
   * Use the busy cursor in the main window.
   */
  public void useWaitCursor()
  {
  }
  /**
   * Restore the cursor to its previous state.
   */
  public void restoreCursor()
  {
  }
  /**
   * Show the frame beneath "owner".  The default is to place
   * the frame at a 20,20 offset from owner.  "owner" is recorded
   * as the owner of the frame.
   * <br><br>
   * If not overloaded, the call to show() in this method guarantees that
   * show() will be eventually called for frames that cannot be placed
   * under an "owner" frame.
   *
   * @param frame The frame to show.
   * @param owner The "owner" of the given frame.
   */
  public void showFrame(OpaqueFrame frame, OpaqueFrame owner)
  {
    //////////////////////////////////////////////////////////
    ////                                                  ////
    //// subclasses who overload showFrame(JFrame, JFrame)////
    //// must make sure that we are updated about who owns////
    //// whom; otherwise, the amenities of the WindowMgr  ////
    //// ancestry model will be lost.  if the subclass is ////
    //// not interested in using the ancestry model, it   ////
    //// should pass null for the owner.                  ////
    ////                                                  ////
    //////////////////////////////////////////////////////////
    setFrameOwner(frame,owner);
    // A null owner leaves the frame where it is. An owner at 100,50 puts the frame at
    // 120,70, with its size unchanged.
    Dimension frameSize = frame.getSize();
    if (owner != null)
    {
      Rectangle cBounds = owner.getBounds();
      frame.setBounds
      (
        new Rectangle
        (
          cBounds.x+20,
          cBounds.y+20,
          frameSize.width,
          frameSize.height
        )
      );
    }
    show(frame);
  }
  /**
   * Position the frame in the desktop.  If frame is null, no call
   * to show is made.  The frame is kept 6 pixels from the edges.
   *
   * @param frame The frame to position.
   * @param location Where to place the frame.
   */
  public void showFrame(OpaqueFrame frame, int location)
  {
    showFrame(frame, location,new Point(0,0));
  }
  /**
   * Position the frame in the desktop using a certain offset.
   * If frame is null, no call to show is made.  The frame
   * is kept 6 pixels from the edges.
   *
   * @param frame The frame to show.
   * @param location Where to place the frame.
   * @param adjust Addition deltas to the location.
   */
  public void showFrame(OpaqueFrame frame, int location,Point adjust)
  {
    if (frame != null)
    {
      // Pack first, so placement uses the packed size.
      frame.pack();
      Dimension rSize = getDesktopSize();
      Dimension frameSize = frame.getSize();
      // Codes: 0 is center, and 1 to 8 go clockwise from top center. An unknown code leaves x and
      // y at 0. Math.max clamps to 0 when the frame is larger than the desktop. Coordinates start
      // at 0,0 because getDesktopSize gives only a width and height.
      int y=0,x=0,gap=6;
      switch(location)
      {
        case NORTH_WEST: // top left
          x=gap;
          y=gap;
          break;
        case NORTH: // top center
          x=Math.max(0,(rSize.width-frameSize.width)/2);
          y=gap;
          break;
        case NORTH_EAST: // top right
          x=Math.max(0,rSize.width-(frameSize.width+gap));
          y=gap;
          break;
        case WEST: // middle left
          x=gap;
          y=Math.max(0,(rSize.height-frameSize.height)/2);
          break;
        case CENTER: // center
          y=Math.max(0,(rSize.height-frameSize.height)/2);
          x=Math.max(0,(rSize.width-frameSize.width)/2);
          break;
        case EAST: // middle right
          x=Math.max(0,rSize.width-(frameSize.width+gap));
          y=Math.max(0,(rSize.height-frameSize.height)/2);
          break;
        case SOUTH_WEST: // bottom left
          x=gap;
          y=Math.max(0,rSize.height-(frameSize.height+gap));
          break;
        // Desktop 1000x700 and frame 400x300 give x = 1000-406 = 594 and y = 700-306 = 394.
        case SOUTH_EAST: // bottom right
          x=Math.max(0,rSize.width -(frameSize.width+gap));
          y=Math.max(0,rSize.height-(frameSize.height+gap));
          break;
        case SOUTH: // bottom center
          y=Math.max(0,rSize.height-(frameSize.height+gap));
          x=Math.max(0,(rSize.width-frameSize.width )/2);
          break;
      }
      // adjust is added after clamping, so it can move the frame off the desktop or to negative
      // coordinates.
      x+=adjust.x;
      y+=adjust.y;
      frame.setBounds
      (
        new Rectangle
	(
	  x,y,frameSize.width,frameSize.height
	)
      );
      show(frame);
    }
  }
  /**
   * Return the OpaqueFrame that contains this component, or
   * the null frame if no ancestor can be found.
   *
   * @param c The component whose ancestor is desired.
   */
  public OpaqueFrame getFrameAncestor(Component c)
  {
    // Never returns null; NullFrame stands in when no ancestor is found.
    OpaqueFrame frame = (OpaqueFrame)SwingUtilities.getAncestorOfClass(
                          OpaqueFrame.class,c);
    return (frame != null) ? frame : NullFrame.getInstance();
  }
  /**
   * Return the frame recorded as the "owner" of the given frame,
   * or null if there is none.
   */
  protected OpaqueFrame getFrameOwner(OpaqueFrame frame)
  {
    return (OpaqueFrame)_frameOwnerTable.get(frame);
  }
  /**
   * Set the "owner" of a frame.  The frame is removed from the frames
   * owned by its previous owner and added to those of the new owner.
   */
  protected void setFrameOwner(OpaqueFrame frame,OpaqueFrame newOwner)
  {
    // Detach from the old owner before attaching to the new one. A null newOwner is still stored,
    // so the frame keeps an entry mapped to null.
    OpaqueFrame oldOwner = (OpaqueFrame)_frameOwnerTable.get(frame);
    if (oldOwner != null)
    {
      removeOwnedFrame(oldOwner,frame);
    }
    if (newOwner != null)
    {
      addOwnedFrame(newOwner,frame);
    }
    _frameOwnerTable.put(frame,newOwner);
  }
  /**
   * Return the frames "owned" by "owner"
   */
  protected OpaqueFrame[] getOwnedFrames(OpaqueFrame owner)
  {
    MyArrayList children = (MyArrayList)_ownerFramesTable.get(owner);
    if (children == null)
    {
      // Never returns null. A fresh array is returned, so callers can loop over it while closing
      // frames changes the tables.
      return new OpaqueFrame[0];
    }
    else
    {
      OpaqueFrame frames[] = new OpaqueFrame[children.size()];
      children.copyInto(frames);
      return frames;
    }
  }
  private void removeOwnedFrame(OpaqueFrame parent,OpaqueFrame frame)
  {
    MyArrayList children = (MyArrayList)_ownerFramesTable.get(parent);
    if (children != null && children.contains(frame))
    {
      children.remove(frame);
      _ownerFramesTable.put(parent,children);
    }
  }
  private void addOwnedFrame(OpaqueFrame parent,OpaqueFrame frame)
  {
    MyArrayList children = (MyArrayList)_ownerFramesTable.get(parent);
    if (children == null)
    {
      children = new MyArrayList(3);
    }
    // A frame appears at most once in an owner's list.
    if (!children.contains(frame))
    {
      children.add(frame);
    }
    _ownerFramesTable.put(parent, children);
  }
}
