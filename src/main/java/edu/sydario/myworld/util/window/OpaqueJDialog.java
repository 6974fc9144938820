package edu.sydario.myworld.util.window;

import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JDialog;

/**
 * A JDialog that implements the OpaqueFrame interface.
 * Closing through the window decoration does nothing by itself; close()
 * disposes the dialog when it is closable and the observers allow it.
 */
public class OpaqueJDialog extends JDialog
    implements OpaqueFrame
{
    private OpaqueFrameObserverSupport _observerSupport =
        new OpaqueFrameObserverSupport (this);
    private boolean _isClosable;
    private boolean _isDialogParent;


    public OpaqueJDialog (Dialog owner,
        String title,
        boolean resizable,
        boolean closable,
        boolean modal)
    {
        // Uses the owner's graphics configuration so the dialog opens on the owner's screen; with
        // no owner, the default screen is used.
        super (owner, title, modal, (owner != null)
            ? owner.getGraphicsConfiguration ()
            : GraphicsEnvironment.getLocalGraphicsEnvironment ()
                .getDefaultScreenDevice ().getDefaultConfiguration ());
        setResizable (resizable);
        _isClosable = closable;
        _isDialogParent = true;
        // The decoration's close button does nothing, so every close goes through close(), where
        // observers can veto.
        setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
        // Lays out components right to left when the default locale reads right to left.
        applyComponentOrientation
            (ComponentOrientation.getOrientation (Locale.getDefault ()));
    }


    public OpaqueJDialog (Frame owner,
        String title,
        boolean resizable,
        boolean closable,
        boolean modal)
    {
        super (owner, title, modal, (owner != null)
            ? owner.getGraphicsConfiguration ()
            : GraphicsEnvironment.getLocalGraphicsEnvironment ()
                .getDefaultScreenDevice ().getDefaultConfiguration ());
        setResizable (resizable);
        _isClosable = closable;
        _isDialogParent = true;
        setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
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
            // validateBounds may adjust the candidate in place. When it answers true the adjusted
            // rectangle is applied, otherwise the requested bounds are. WindowManager must be
            // initialized with a JFrameManager, or getInstance throws NullPointerException or the
            // cast throws ClassCastException.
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
        // Checked only on the hidden-to-shown transition, before the window appears. The setBounds
        // below reaches reshape while the dialog is still not visible, so the bounds are not
        // validated twice.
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
     *. apply the dialog's component orientation to the new content pane.
     */
    public void setContentPane (Container contentPane)
    {
        super.setContentPane (contentPane);
        // Keeps a replaced content pane in the dialog's orientation; contentPane must not be null.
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


    /**
     * Dialogs carry no icon, so this always answers null.
     */
    public Icon getIcon ()
    {
        return null;
    }


    public void setIcon (Icon icon)
    {
        // nothing to do on dialogs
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
     *. dispose of the dialog if it is closable and the observers allow it.
     */
    public boolean close ()
    {
        // Observers are consulted only when the dialog is closable.
        if (_isClosable && allowClosing ())
        {
            dispose ();
            try { finalize (); } catch (Throwable ignore) {}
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
     * notifies the observers that the dialog has closed.
     */
    public void notifyClosed ()
    {
        _observerSupport.notifyClosed ();
    }
}
