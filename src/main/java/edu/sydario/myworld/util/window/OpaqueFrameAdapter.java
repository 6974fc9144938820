/*
 * Wraps an existing Window and its content pane so they can be handled through the OpaqueFrame
 * interface. Size, bounds, visibility and bring-to-front calls go straight to the window. Title
 * and menu bar calls branch on whether the window is a JFrame or a JDialog, and fall back to
 * defaults for any other window. Closing runs through an OpaqueFrameObserverSupport: close()
 * disposes the window only when no observer declines, and notifyClosed() must be called on its own
 * to inform them. Packing can be switched off with setAllowPack.
 */
package edu.sydario.myworld.util.window;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;

/**
 * adds an OpaqueFrame interface to a JFrame or JDialog
 */
class OpaqueFrameAdapter implements OpaqueFrame
{
    /**
     * The wrapped window; its concrete type picks the branch taken in the title, menu bar and icon
     * methods.
     */
    private Window _frame;
    /**
     * Returned as given to the constructor and not read back from the window, so it can differ
     * from the window's own pane if that is later replaced.
     */
    private Container _contentPane;
    private boolean _allowPack;
    private boolean _isDialogParent;
    /**
     * Built with this adapter as owner, so observers receive the adapter rather than the raw
     * window in their callbacks.
     */
    private OpaqueFrameObserverSupport _observerSupport = new OpaqueFrameObserverSupport (this);


    public OpaqueFrameAdapter (Window frame, Container contentPane)
    {
        _frame = frame;
        _contentPane = contentPane;
        _allowPack = true;
        _isDialogParent = true;
    }


    /**
     *. answer whether pack() may resize the window.
     */
    public boolean getAllowPack ()
    {
        return _allowPack;
    }


    /**
     *. control whether pack() may resize the window.
     */
    public void setAllowPack (boolean value)
    {
        _allowPack = value;
    }


    // ---- OpaqueFrame INTERFACE ----

    public Window getFrameWindow ()
    {
        return _frame;
    }


    public boolean isClosable ()
    {
        // There is no closable flag here, so close() is limited only by the observers.
        return true;
    }


    public boolean isClosed ()
    {
        // A window that is hidden but not disposed also counts as closed, because it is not
        // showing.
        return !_frame.isShowing ();
    }


    public Container getContentPane ()
    {
        return _contentPane;
    }


    public String getTitle ()
    {
        // A window that is neither a JFrame nor a JDialog answers an empty title, and setTitle
        // leaves it unchanged.
        if  (_frame instanceof JFrame)
            return ((JFrame)_frame).getTitle ();
        else if  (_frame instanceof JDialog)
            return ((JDialog)_frame).getTitle ();
        else
            return "";
    }


    public void setTitle (String title)
    {
        if (_frame instanceof JFrame)
            ((JFrame)_frame).setTitle (title);
        else if  (_frame instanceof JDialog)
            ((JDialog)_frame).setTitle (title);
    }


    public Icon getIcon ()
    {
        // Only a JFrame carries an icon here; a JDialog, or a JFrame with no icon image, answers
        // null. Each call wraps the image in a new ImageIcon.
        if (_frame instanceof JFrame && ((JFrame)_frame).getIconImage () != null)
        {
            return new ImageIcon (((JFrame)_frame).getIconImage ());
        }
        else
            return null;
    }


    public void setIcon (Icon icon)
    {
        if (_frame instanceof JFrame)
        {
            // Renders the icon into a premultiplied ARGB image of the icon's own size, e.g. a
            // 16x16 icon gives a 16x16 image. A null icon throws, and so does a zero-size icon.
            // Non-JFrame windows ignore the call.
            BufferedImage bImage = new BufferedImage (
                icon.getIconWidth (), icon.getIconHeight (),
                BufferedImage.TYPE_INT_ARGB_PRE);
            icon.paintIcon (null, bImage.getGraphics (), 0, 0);
            ((JFrame)_frame).setIconImage (bImage);
        }
    }


    public Dimension getSize ()
    {
        return _frame.getSize ();
    }


    public void setSize (Dimension size)
    {
        _frame.setSize (size);
    }


    public Rectangle getBounds ()
    {
        return _frame.getBounds ();
    }


    public void setBounds (Rectangle bounds)
    {
        _frame.setBounds (bounds);
    }


    public boolean isVisible ()
    {
        return _frame.isVisible ();
    }


    public void setVisible (boolean visible)
    {
        _frame.setVisible (visible);
    }


    public JMenuBar getJMenuBar ()
    {
        // Other window types have no menu bar and answer null; setJMenuBar ignores them.
        if  (_frame instanceof JFrame)
            return ((JFrame)_frame).getJMenuBar ();
        else if  (_frame instanceof JDialog)
            return ((JDialog)_frame).getJMenuBar ();
        else
            return null;
    }


    public void setJMenuBar (JMenuBar menuBar)
    {
        if  (_frame instanceof JFrame)
            ((JFrame)_frame).setJMenuBar (menuBar);
        else if  (_frame instanceof JDialog)
            ((JDialog)_frame).setJMenuBar (menuBar);
    }


    public boolean isDialogParent ()
    {
        return _isDialogParent;
    }


    public void setIsDialogParent (boolean value)
    {
        _isDialogParent = value;
    }


    public void select ()
    {
        _frame.toFront ();
    }


    public void pack ()
    {
        // With packing disabled, the window keeps its current size.
        if  (_allowPack)
            _frame.pack ();
    }


    /**
     *. dispose of the window if the observers allow it.
     */
    public boolean close ()
    {
        // Observers are asked in order, and the first refusal leaves the window open. Disposing
        // does not call notifyClosed; the caller must do that.
        if (allowClosing ())
        {
            _frame.dispose ();
            return true;
        }
        else
            return false;
    }


    /**
     *. tell window manager to put up a wait cursor.
     */
    public void useWaitCursor ()
    {
        AbstractOpaqueFrameManager.useWaitCursor (_frame);
    }


    /**
     *. tell window manager to scale back to the default cursor.
     */
    public void restoreCursor ()
    {
        AbstractOpaqueFrameManager.restoreCursor (_frame);
    }


    // ---- observable OpaqueFrame INTERFACE ----

    public void addObserver (OpaqueFrameObserver obj)
    {
        _observerSupport.addObserver (obj);
    }


    public void removeObserver (OpaqueFrameObserver obj)
    {
        _observerSupport.removeObserver (obj);
    }


    public boolean allowClosing ()
    {
        // Answers true when no observer is registered.
        return _observerSupport.allowClosing ();
    }


    public void notifyClosed ()
    {
        _observerSupport.notifyClosed ();
    }
}
