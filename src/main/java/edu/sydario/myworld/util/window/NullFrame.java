package edu.sydario.myworld.util.window;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JMenuBar;

/**
 * This class represents a frame that ignores all messages that are sent to it.
 * This is a singleton class.
 *
 */
public final class NullFrame implements OpaqueFrame
{
  /**
   * Shared window whose show() does nothing, so showing it through show() never puts a window on
   * screen.
   */
  private static final Window WINDOW = new Frame()
  {
    public void show()
    {
    }
  };
  private static final Container CONTENT_PANE = new Container();
  private static final JMenuBar MENU_BAR = new JMenuBar();
  /**
   * Created on first use and shared; callers recognise it with instanceof NullFrame.
   */
  private static NullFrame _instance = null;
  /**
   * Return the singleton instance
   */
  public static NullFrame getInstance()
  {
    if (_instance == null)
    {
      _instance = new NullFrame();
    }
    return _instance;
  }
  /**
   * Private constructor to prevent instantiation
   */
  private NullFrame()
  {
    super();
  }
  /**
   * The window of the frame.
   */
  public Window getFrameWindow()
  {
    return WINDOW;
  }
  /**
   * Is the frame closable.
   */
  public boolean isClosable()
  {
    return false;
  }
  /**
   * Is the frame currently closed
   */
  public boolean isClosed()
  {
    // Always reports itself closed, invisible and not closable. Setters and observer calls are
    // ignored.
    return true;
  }

  /**
   * The content pane of the frame.
   */
  public Container getContentPane()
  {
    return CONTENT_PANE;
  }

  /**
   * The title of the frame.
   */
  public String getTitle()
  {
    return "";
  }
  /**
   * The title of the frame.
   */
  public void setTitle(String title)
  {
  }

  /**
   * The icon of the frame.
   */
  public Icon getIcon()
  {
    return null;
  }
  /**
   * The icon of the frame.
   */
  public void setIcon(Icon icon)
  {
  }

  /**
   * The size of the frame.
   */
  public Dimension getSize()
  {
    // A new object on every call, so callers may change it without affecting later calls. Used as
    // an owner, it puts a frame at 20,20.
    return new Dimension(0,0);
  }
  /**
   * The size of the frame.
   */
  public void setSize(Dimension d)
  {
  }
  /**
   * The bounds of the frame.
   */
  public Rectangle getBounds()
  {
    return new Rectangle(0,0,0,0);
  }
  /**
   * The bounds of the frame.
   */
  public void setBounds(Rectangle bounds)
  {
  }

  /**
   * Is the frame currently visible
   */
  public boolean isVisible()
  {
    return false;
  }
  /**
   * Is the frame currently visible
   */
  public void setVisible(boolean visible)
  {
  }

  /**
   * Menu Bar
   */
  public JMenuBar getJMenuBar()
  {
    return MENU_BAR;
  }
  /**
   * Menu Bar
   */
  public void setJMenuBar(JMenuBar bar)
  {
  }

  /**
   * True if this frame is a dialog parent
   */
  public boolean isDialogParent()
  {
    return false;
  }
  /**
   * Set if this frame is or is not a dialog parent
   */
  public void setIsDialogParent(boolean flag)
  {
  }
  /**
   * Select the frame.
   */
  public void select()
  {
  }
  /**
   * pack the size of the frame to fit its contents
   */
  public void pack()
  {
  }
  /**
   * Request that the frame be closed.  Nothing is done here.
   *
   * @return always true.
   */
  public boolean close()
  {
    // Reports success even though nothing is closed.
    return true;
  }
  /**
   * Use the busy cursor in this frame.
   */
  public void useWaitCursor()
  {
  }
  /**
   * Restore the cursor to the previous state.
   */
  public void restoreCursor()
  {
  }
  /**
   * Add a close observer.
   */
  public void addObserver(OpaqueFrameObserver observer)
  {
  }
  /**
   * Remove a close observer.
   */
  public void removeObserver(OpaqueFrameObserver observer)
  {
  }
  /**
   * Allow implementations to cancel a request to close the frame.
   */
  public boolean allowClosing()
  {
    return true;
  }
  /**
   * Notify the frame that it closed. 
   */
  public void notifyClosed()
  {
  }
}
