package edu.sydario.myworld.util.window;

import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * specialized to support OpaqueFrame interface. major features include:
 * - closure notification to observers.
 * - allow control over whether pack() will adjust the size.
 * - wait cursor support through the window manager.
 */
public class OpaqueJFrame extends JFrame implements OpaqueFrame
{
    OpaqueFrameObserverSupport _observerSupport =
        new OpaqueFrameObserverSupport (this);
    private boolean _isClosable;
    private boolean _allowPack;
    private boolean _isDialogParent;


    /**
     *. construct a new frame on the default screen.
     */
    public OpaqueJFrame (String title, boolean resizable, boolean closable)
    {
        // Places the frame on the default screen device.
        this (title, resizable, closable, GraphicsEnvironment
            .getLocalGraphicsEnvironment ().getDefaultScreenDevice ()
            .getDefaultConfiguration ());
    }


    /**
     *. construct a new frame with the given title and resize bit set.
     */
    public OpaqueJFrame (String title, boolean resizable, boolean closable,
        GraphicsConfiguration gc)
    {
        super (title, gc);
        setResizable (resizable);
        _isClosable = closable;
        _allowPack = true;
        _isDialogParent = true;
        // The title-bar close button does nothing by itself; closing must go through close() so
        // observers get their veto.
        setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
        // Lays out components right to left under a right-to-left default locale.
        applyComponentOrientation
            (ComponentOrientation.getOrientation (Locale.getDefault ()));
    }


    /**
     *. adjust the position of the window so that it appears fully visible.
     */
    public void reshape (int x, int y, int width, int height)
    {
        // only a visible window gets its bounds validated
        if  (isVisible ())
        {
            // validateBounds may adjust the candidate in place; on true the adjusted rectangle is
            // used, otherwise the requested one. This needs WindowManager initialized with a
            // JFrameManager, or getInstance or the cast throws.
            Rectangle candidate = new Rectangle (x, y, width, height);
            if  (((JFrameManager)WindowManager.getInstance ())
                .validateBounds (candidate))
            {
                super.reshape (candidate.x, candidate.y, candidate.width,
                    candidate.height);
                return;
            }
        }
        super.reshape (x, y, width, height);
    }


    /**
     *. allow placement of the window to be adjusted.
     */
    public void setVisible (boolean show)
    {
        // Runs only when a hidden frame is being shown, so placement is fixed before it appears.
        // The setBounds call reaches reshape while the frame is still not visible, which skips a
        // second validation.
        if  (! isVisible ()  &&  show)
        {
            Rectangle candidate = getBounds ();
            if  (((JFrameManager)WindowManager.getInstance ())
                .validateBounds (candidate))
            {
                setBounds (candidate);
                validate ();
            }
        }
        super.setVisible (show);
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


    /**
     *. apply the frame's component orientation to the new content pane.
     */
    public void setContentPane (Container contentPane)
    {
        super.setContentPane (contentPane);
        // Gives a replaced content pane the frame's orientation; contentPane must not be null.
        contentPane.applyComponentOrientation (getComponentOrientation ());
    }


    // ---- OpaqueFrame INTERFACE ----

    public Window getFrameWindow ()
    {
        return this;
    }


    public boolean isClosable ()
    {
        return _isClosable;
    }


    public boolean isClosed ()
    {
        return ! isShowing ();
    }


    public Icon getIcon ()
    {
        // Builds a new ImageIcon around the current icon image, or answers null when none is set.
        java.awt.Image image = getIconImage ();
        return image == null ? null : new ImageIcon (image);
    }


    public void setIcon (Icon icon)
    {
        // icon must not be null and must have a positive width and height, or the image cannot be
        // created. The icon is drawn once into a premultiplied ARGB image, so the frame keeps that
        // snapshot.
        BufferedImage rendered = new BufferedImage (
            icon.getIconWidth (), icon.getIconHeight (),
            BufferedImage.TYPE_INT_ARGB_PRE);
        icon.paintIcon (null, rendered.getGraphics (), 0, 0);
        setIconImage (rendered);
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
        toFront ();
    }


    /**
     *. pack only when allowed.
     */
    public void pack ()
    {
        // With packing disallowed, a size set explicitly survives later pack() calls.
        if  (_allowPack)
            super.pack ();
    }


    /**
     *. dispose of the frame if it is closable and the observers allow it.
     */
    public boolean close ()
    {
        // A non-closable frame never asks its observers; a closable one disposes only if no
        // observer declines.
        if  (_isClosable && allowClosing ())
        {
            dispose ();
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
        AbstractOpaqueFrameManager.useWaitCursor (this);
    }


    /**
     *. tell window manager to scale back to the default cursor.
     */
    public void restoreCursor ()
    {
        AbstractOpaqueFrameManager.restoreCursor (this);
    }


    // ---- observable OpaqueFrame protocol ----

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
        return _observerSupport.allowClosing ();
    }


    /**
     * notifies the observers that the frame has closed.
     */
    public void notifyClosed ()
    {
        _observerSupport.notifyClosed ();
    }
}
