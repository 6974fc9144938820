package edu.sydario.myworld.util.window;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JMenuBar;

/**
 * Defines the API for frames that work with the WindowManager.
 * OpaqueFrame acts like a frame but is implemented to maintain
 * an ADI style document array.
 *
 */
public interface OpaqueFrame
{
  /**
   * The window of the frame.
   */
  public Window getFrameWindow();
  /**
   * Is the frame closable.
   */
  public boolean isClosable();
  /**
   * Is the frame currently closed
   */
  public boolean isClosed();

  /**
   * The content pane of the frame.
   */
  public Container getContentPane();

  /**
   * The title of the frame.
   */
  public String getTitle();
  /**
   * The title of the frame.
   */
  public void setTitle(String title);

  /**
   * The icon of the frame.
   */
  public Icon getIcon();
  /**
   * The icon of the frame.
   */
  public void setIcon(Icon icon);

  /**
   * The size of the frame.
   */
  public Dimension getSize();
  /**
   * The size of the frame.
   */
  public void setSize(Dimension d);

  /**
   * The bounds of the frame.
   */
  public Rectangle getBounds();
  /**
   * The bounds of the frame.
   */
  public void setBounds(Rectangle bounds);

  /**
   * Is the frame currently visible
   */
  public boolean isVisible();
  /**
   * Is the frame currently visible
   */
  public void setVisible(boolean flag);

  /**
   * JMenuBar
   */
  public JMenuBar getJMenuBar();
  /**
   * JMenuBar
   */
  public void setJMenuBar(JMenuBar bar);

  /**
   * True if this frame is a dialog parent
   */
  public boolean isDialogParent();
  /**
   * Set if this frame is or is not a dialog parent
   */
  public void setIsDialogParent(boolean flag);
  /**
   * Select the frame.
   */
  public void select();
  /**
   * pack the size of the frame to fit its contents
   */
  public void pack();
  /**
   * Request that the frame be closed.
   *
   * @return true if the frame was closed.
   */
  public boolean close();
  /**
   * Use the busy cursor in this frame.
   */
  public void useWaitCursor();
  /**
   * Restore the cursor to the previous state.
   */
  public void restoreCursor();
  /**
   * Add a close observer.
   */
  public void addObserver(OpaqueFrameObserver observer);
  /**
   * Remove a close observer.
   */
  public void removeObserver(OpaqueFrameObserver observer);
  /**
   * Allow implementations to cancel a request to close the frame.
   */
  public boolean allowClosing();
  /**
   * Tell the frame that it closed.
   */
  public void notifyClosed();

}
