package edu.sydario.myworld.util.window;

import edu.sydario.myworld.util.MyArrayList;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * WindowManager implementation that uses an array of OpaqueJFrame and
 * OpaqueJDialog objects to maintain an ADI style frame layout.  The
 * OpaqueJFrame objects are as close to using JFrames as possible.  The
 * window mgr maintains an array of OpaqueFrame objects and makes sure
 * that the selected frame is always at the front.
 *
 */
public class JFrameManager extends AbstractOpaqueFrameManager
  implements WindowListener
{
  protected static final Dimension DEFAULT_WINDOW_SIZE = new Dimension(1024,768);

  /**
   * Usable screen area after insets, less 10 pixels at the left and 10 at the right.
   */
  protected Rectangle _desktop;
  /**
   * Most recently selected or shown frame first. Also backs the list model and the search order of
   * getDialogParent.
   */
  protected MyArrayList _frames;
  /**
   * Null while no OpaqueFrame is active; cleared when the selected frame is deactivated.
   */
  protected OpaqueFrame _selectedFrame;

  /**
   * Create a new JFrameManager.
   */
  public JFrameManager()
  {
    super();
    Rectangle desktopBounds = null;
    Insets desktopInsets = null;
    // Chooses the first raster screen whose bounds contain 0,0.
    Point  primaryScreen = new Point(0,0);
    GraphicsConfiguration config = null;
    GraphicsEnvironment graphEnv =
      GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice gDevice[] = graphEnv.getScreenDevices();
    for (int i=0;i<gDevice.length;i++)
    {
      if (gDevice[i].getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
      {
	GraphicsConfiguration current = gDevice[i].getDefaultConfiguration();
	Rectangle bounds = current.getBounds();
	if (bounds.contains(primaryScreen))
	{
	  config = current;
	  break;
	}
      }
    }
    if (config != null)
    {
      desktopBounds = config.getBounds();
      desktopInsets =
        Toolkit.getDefaultToolkit().getScreenInsets(config);
    }
    else
    {
      // No such screen: use the whole default screen with fixed insets.
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      desktopBounds = new Rectangle(screenSize);
      desktopInsets = new Insets(0,20,0,70);
    }
    // Bounds 0,0,1280x1024 with a bottom inset of 40 give a desktop of 10,0,1260x984.
    _desktop =
    new Rectangle
    (
      desktopBounds.x+desktopInsets.left+10,
      desktopBounds.y+desktopInsets.top,
      desktopBounds.width -(Math.abs(desktopInsets.left+desktopInsets.right )+20),
      desktopBounds.height-Math.abs(desktopInsets.top +desktopInsets.bottom)
    );

    _frames = new MyArrayList(5);
  }
  /**
   * This method is to support framemanagers that have a desktop from which
   * the frame must not "hang" off.  If the frame is too wide or tall a pack()
   * call but be made.  The default implementation is appropriate for
   * window mgrs that work with real JFrames.
   *
   * @param frame The frame to check.
   */
  public boolean canPack(OpaqueFrame frame)
  {
    return true; // we always can make a decent JFrame
  }
  /**
   * Validate the bounds of a frame.  The default implementation is
   * appropriate for window mgrs that work with real JFrames.
   *
   * @param bounds The bounds to check.
   */
  public boolean validateBounds(Rectangle bounds)
  {
    // Changes the given rectangle in place. The position is clamped first, then width and height
    // are cut to fit; nothing is enlarged. With the desktop at x=10, w=1260, bounds x=1000, w=400
    // become w=270. Returns true if anything changed.
    boolean changed = false;
    if (bounds.x < _desktop.x)
    {
      bounds.x=_desktop.x;
      changed=true;
    }
    if (bounds.y < _desktop.y)
    {
      bounds.y=_desktop.y;
      changed=true;
    }
    if ((bounds.x + bounds.width) > (_desktop.x + _desktop.width))
    {
      bounds.width=(_desktop.width + _desktop.x) - bounds.x;
      changed=true;
    }
    if ((bounds.y + bounds.height) > (_desktop.y + _desktop.height))
    {
      bounds.height=(_desktop.height + _desktop.y) - bounds.y;
      changed=true;
    }
    return changed;
  }
  /**
   * Fire a contentsChanged event
   */
  protected void fireContentsChanged(OpaqueFrame frame)
  {
    fireContentsChanged
    (
      this,_frames.indexOf(frame),_frames.size()
    );
  }
  /**
   * Frame is active.  Make it currently selected.
   */
  protected void frameSelected(OpaqueFrame frame)
  {
    // Selecting the frame that is already selected fires no event.
    if (frame != _selectedFrame)
    {
      _selectedFrame = frame;
      // Move to the front so the list stays most-recent-first.
      _frames.remove(frame);
      _frames.add(0,frame);
      fireContentsChanged(frame);
    }
  }
  /**
   * Window activated
   */
  protected void doWindowActivated(OpaqueFrame frame)
  {
    frameSelected(frame);
  }
  /**
   * Window was closed
   */
  protected void doWindowClosed(OpaqueFrame frame)
  {
    // Ordered steps. getOwnedFrames returns a copy, so owned frames that close and detach
    // themselves during the loop do not disturb it. Their closing is requested through
    // WINDOW_CLOSING, so each one can still refuse.
    setFrameOwner(frame,null);// detach it from its own owner

    OpaqueFrame children[] = getOwnedFrames(frame);
    for (int i=0;i<children.length;i++)
    {
      Window window = children[i].getFrameWindow();
      window.dispatchEvent(new WindowEvent(window,WindowEvent.WINDOW_CLOSING));
    }
    _frames.remove(frame);
    frame.notifyClosed();
    // Removed after notifyClosed, so the manager receives no further events from this window.
    frame.getFrameWindow().removeWindowListener(this);
    fireContentsChanged(frame);
  }
  /**
   * Window is closing
   */
  protected void doWindowClosing(OpaqueFrame frame)
  {
    frame.close();
  }
  /**
   * Window deactivated
   */
  protected void doWindowDeactivated(OpaqueFrame frame)
  {
    // Deactivating a frame that is not the selected one leaves the selection alone.
    if (frame == _selectedFrame)
    {
      _selectedFrame = null;
    }
  }
  /**
   * Close the specified frame
   *
   * @return false if the frame did not close
   */
  protected boolean closeFrame(Window window)
  {
    if (window instanceof OpaqueFrame)
    {
      ((OpaqueFrame)window).select();
      frameSelected((OpaqueFrame)window);
      window.dispatchEvent
      (
        new WindowEvent(window,WindowEvent.WINDOW_CLOSING)
      );
      // dispatchEvent runs the closing handlers right away; a window still showing afterwards
      // means the close was refused.
      if (window.isShowing())// user canceled close
      {
        return false;
      }
    }
    else
    {
      // Windows that are not OpaqueFrames are disposed with no chance to refuse.
      window.dispose();
    }
    return true;
  }
  /******
   * methods implementing AbstractListModel
   */
  /**
   * Return the number of active OpaqueFrame objects
   */
  public int getSize()
  {
    return _frames.size();
  }
  /**
   * Return the element at "index".
   */
  public Object getElementAt(int index)
  {
    return _frames.get(index);
  }
  /**
   * Return the size of the desktop.
   */
  public Dimension getDesktopSize()
  {
    // Only the size is returned; the desktop's x,y offset is dropped.
    return new Dimension(_desktop.width,_desktop.height);
  }
  /**
   * Factory method to create an OpaqueFrame.
   *
   * @param container The container to hold in frame.
   * @param title     The title of the frame.
   * @param resizable Should the frame be resizable?
   * @param closable  Should there be a close widget?
   */
  public OpaqueFrame createFrame
  (
    Container container,
    String  title,
    boolean resizable,
    boolean closable
  )
  {
    OpaqueJFrame frame;
    // With a selected frame, the new frame opens on that frame's graphics configuration; otherwise
    // on the default one.
    if (_selectedFrame == null)
    {
      frame = new OpaqueJFrame(title,resizable,closable);
    }
    else
    {
      frame =
        new OpaqueJFrame
        (
          title,resizable,closable,
          _selectedFrame.getFrameWindow().getGraphicsConfiguration()
        );
    }
    frame.setContentPane(container);
    frame.addWindowListener(this);
    return frame;
  }

  /**
   * Factory method to create an OpaqueFrame that floats over another frame.
   *
   * @param holder    The Frame/Dialog that holds up the container
   * @param container The container to hold in frame.
   * @param title     The title of the frame.
   * @param resizable Should the frame be resizable?
   * @param closable  Should there be a close widget?
   */
  public OpaqueFrame createFloatingFrame
  (
    OpaqueFrame holder,
    Container container,
    String  title,
    boolean resizable,
    boolean closable
  )
  {
    OpaqueJDialog frame;
    // A null holder or the NullFrame gives a dialog with no owner.
    if ((holder == null) || (holder instanceof NullFrame))
    {
      frame =
        new OpaqueJDialog
	(
	  (Frame)null,
	
	  title,
	  resizable,
	  closable,
	  false
	);
    }
    else
    {
      // The JDialog owner must be a Frame or a Dialog. Any other holder window fails the Frame
      // cast.
      if (holder.getFrameWindow() instanceof Dialog)
      {
        frame =
          new OpaqueJDialog
	  (
	    (Dialog)holder.getFrameWindow(),
	  
	    title,
	    resizable,
	    closable,
	    false
	  );
      }
      else
      {
        frame =
          new OpaqueJDialog
	  (
	    (Frame)holder.getFrameWindow(),
	  
	    title,
	    resizable,
	    closable,
	    false
	  );
      }
    }
    frame.setContentPane(container);
    frame.addWindowListener(this);
    return frame;
  }
  /**
   * Return true if the frame is currently shown.  For window managers that
   * do not allow a frame to be closed this method can ignore the "frame"
   * parameter and return true.
   *
   * @param frame The frame of interest.
   */
  public boolean isShown(OpaqueFrame frame)
  {
    return _frames.contains(frame);
  }
  /**
   * Return the frame ancestor of the specified component.
   * @param c The component whose ancestor is desired.
   */
  public OpaqueFrame getFrameAncestor(Component c)
  {
    // Any Window ancestor qualifies. Windows that are not OpaqueFrames get a new adapter on every
    // call, so two results for the same window are not the same object.
    Object frame = SwingUtilities.getAncestorOfClass
                   (
		     Window.class,
		     c
		   );
    if (frame == null)
    {
      return NullFrame.getInstance();
    }
    else if (frame instanceof OpaqueFrame)
    {
      return (OpaqueFrame)frame;
    }
    else
    {
      Container container;
      if (frame instanceof JFrame)
      {
        container = ((JFrame)frame).getContentPane();
      }
      else if (frame instanceof JDialog)
      {
        container = ((JDialog)frame).getContentPane();
      }
      else
      {
        container = (Container)frame;
      }
      return new OpaqueFrameAdapter((Window)frame, container);
    }
  }
  /**
   * Return the parent for a dialog box.  The selected frame gets
   * highest priority.  Null will be returned if no top level frames
   * are currently displayed.
   */
  public Window getDialogParent()
  {
    // The selected frame wins only if it is a dialog parent and its window is showing and visible.
    // Otherwise the first such frame in _frames order is used. Null lets JOptionPane use its
    // default frame.
    if (_selectedFrame != null && _selectedFrame.isDialogParent())
    {
      Window w = _selectedFrame.getFrameWindow();
      if (w == null || !w.isShowing() || !w.isVisible())
      {
        w = null;
      }
      if (w != null)
      {
        return w;
      }
    }
    for (int i=0;i<_frames.size();i++)
    {
      OpaqueFrame frame = (OpaqueFrame)_frames.get(i);
      if (frame.isDialogParent())
      {
        Window w = frame.getFrameWindow();
	if (w == null || !w.isShowing() || !w.isVisible())
	{
	  w = null;
	}
	if (w != null)
	{
	  return w;
	}
      }
    }
    return null;
  }

  /**
   * Show a confirm dialog.
   */
  public int showConfirmDialog
  (
    Object message,
    String title,
    int optionType,
    int messageType
  )
  {
    return JOptionPane.showConfirmDialog
           (
	     getDialogParent(),
	     message,
	     title,
	     optionType,
	     messageType
	   );
  }
  /**
   * Show an input dialog.
   */
  public Object showInputDialog
  (
    Object message,
    String title,
    int messageType,
    Icon  icon,
    Object[] selectionValues,
    Object initialSelectionValue
  )
  {
    return JOptionPane.showInputDialog
           (
	     getDialogParent(),message,title,messageType,icon,
	     selectionValues,initialSelectionValue
	   );
  }
  /**
   * Show a message dialog
   */
  public void showMessageDialog
  (
    Object message,
    String title,
    int messageType
  )
  {
    JOptionPane.showMessageDialog
    (
      getDialogParent(),
      message,
      title,
      messageType
    );
  }
  /**
   * Show an option dialog
   */
  public int showOptionDialog
  (
    Object message,
    String title,
    int optionType,
    int messageType,
    Icon icon,
    Object[] options,
    Object initialValue
  )
  {
    return JOptionPane.showOptionDialog
           (
	     getDialogParent(),message,title,optionType,messageType,
	     icon,options,initialValue
	   );
  }
  /**
   * Return from a dialog.
   */
  public void returnFromDialog(Component c)
  {
    // c must lie inside a JOptionPane. The component itself becomes the pane's value.
    JOptionPane pane = (JOptionPane)
                       SwingUtilities.getAncestorOfClass
                       (
			 JOptionPane.class,
			 c
		       );
    pane.setValue(c);
  }
   
  /**
   * Close all frames.
   */
  public boolean closeAll()
  {
    // Iterate a copy, because closing removes frames from _frames. Stops at the first refused
    // close, leaving later frames open.
    List frames = (List)_frames.clone();
    for (int i=0;i<frames.size();i++)
    {
      Object o = frames.get(i);
      // OpaqueFrames that are Windows pass here and take the OpaqueFrame branch of closeFrame.
      if (o instanceof Window)
      {
	if (!closeFrame((Window)o))
        {
	  return false;
        }
      }
      else if (o instanceof OpaqueFrame)
      {
        if (!closeFrame(((OpaqueFrame)o).getFrameWindow()))
        {
	  return false;
        }
      }
    }
    return true;
  }
  /**
   * Add the frame to the GUI
   */
  protected void show(OpaqueFrame frame)
  {
    if (_frames.contains(frame))
    {
      // A frame already listed is moved to the front, not added twice.
      _frames.moveElement(_frames.indexOf(frame),0);
    }
    else
    {
      _frames.add(0, frame);
    }
    frame.getFrameWindow().toFront();
    frame.getFrameWindow().setVisible(true);
    // pack runs last, so the size set by the caller can be replaced by the packed size.
    frame.pack();
  }
  /* *************************************************
   * methods implementing WindowListener
   * ********************************************** */
  /**
   * This method is invoked when a Window is activated
   */
  public void windowActivated(WindowEvent e)
  {
    // Events from windows that are not OpaqueFrames are ignored.
    if (e.getWindow() instanceof OpaqueFrame)
    {
      doWindowActivated((OpaqueFrame)e.getWindow());
    }
  }
  /**
   * This method is invoked when a Window has been closed.
   */
  public void windowClosed(WindowEvent e)
  {
    if (e.getWindow() instanceof OpaqueFrame)
    {
      doWindowClosed((OpaqueFrame)e.getWindow());
    }
  }

  /**
   * This method is invoked when a window is in the process
   * of being closed.
   * The close operation can be overridden at this point.
   */
  public void windowClosing(WindowEvent e)
  {
    if (e.getWindow() instanceof OpaqueFrame)
    {
      doWindowClosing((OpaqueFrame)e.getWindow());
    }
  }

  /**
   * Invoked when a Window is de-activated
   */
  public void windowDeactivated(WindowEvent e)
  {
    if (e.getWindow() instanceof OpaqueFrame)
    {
      doWindowDeactivated((OpaqueFrame)e.getWindow());
    }
  }

  /**
   * Invoked when a Window is de-iconified
   */
  public void windowDeiconified(WindowEvent e)
  {
  }

  /**
   * Invoked when a Window is iconified
   */
  public void windowIconified(WindowEvent e)
  {
  }

  /**
   * Invoked when a Window is opened
   */
  public void windowOpened(WindowEvent e)
  {
  }
}
