package edu.sydario.myworld.util.window;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * the application protocol for window management.
 * allows a pluggable window manager to be used.
 */
public final class WindowManager implements SwingConstants
{
    // java constants for message types, options
    public static final int PLAIN_MESSAGE = JOptionPane.PLAIN_MESSAGE;
    /**
     * These constants equal the JOptionPane values, so callers can pass them to the
     * OpaqueFrameManager dialog methods without importing JOptionPane.
     */
    public static final int QUESTION_MESSAGE = JOptionPane.QUESTION_MESSAGE;
    public static final int WARNING_MESSAGE = JOptionPane.WARNING_MESSAGE;
    public static final int ERROR_MESSAGE = JOptionPane.ERROR_MESSAGE;

    public static final int DEFAULT_OPTION = JOptionPane.DEFAULT_OPTION;
    public static final int OK_CANCEL_OPTION = JOptionPane.OK_CANCEL_OPTION;
    public static final int YES_NO_CANCEL_OPTION = JOptionPane.YES_NO_CANCEL_OPTION;
    public static final int YES_NO_OPTION = JOptionPane.YES_NO_OPTION;

    public static final int OK_OPTION = JOptionPane.OK_OPTION;
    public static final int CANCEL_OPTION = JOptionPane.CANCEL_OPTION;
    public static final int YES_OPTION = JOptionPane.YES_OPTION;
    public static final int NO_OPTION = JOptionPane.NO_OPTION;

    /**
     * Set by initialize and read through getInstance.
     */
    private static OpaqueFrameManager _instance = null;


    /**
     *. tie in an implementation of the protocol.
     */
    public static void initialize (OpaqueFrameManager implementation)
    {
        // Only one implementation may be installed; a second call throws. Passing null leaves the
        // manager uninitialized, so a later call still succeeds.
        if (_instance != null)
            throw new IllegalStateException
                ("window manager is already initialized");
        _instance = implementation;
    }

    /**
     *. identify whether the instance is initialized yet.
     */
    public static final boolean initialized ()
    {
        return _instance != null;
    }


    /**
     *. find out how to contact the window manager implementation.
     */
    public static final OpaqueFrameManager getInstance ()
    {
        // Fails with NullPointerException instead of answering null, so callers must initialize
        // first or check initialized().
        if  (_instance == null)
            throw new NullPointerException ("window manager not initialized");
        return _instance;
    }
}
