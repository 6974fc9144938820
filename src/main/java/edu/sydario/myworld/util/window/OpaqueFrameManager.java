package edu.sydario.myworld.util.window;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

/**
 * interface to the window manager.
 */
public interface OpaqueFrameManager extends ListModel, SwingConstants
{
    /**
     * answer the size of the desktop.
     */
    public Dimension getDesktopSize ();


    /**
     * adjust the application layer cursor.
     */
    public void useWaitCursor ();


    /**
     * restore the system default cursor.
     */
    public void restoreCursor ();


    /**
     *. create a new window preparing it to get shown later.
     */
    public OpaqueFrame createFrame (Container contentPane,
        String title, boolean resizable, boolean closable);


    /**
     *. create a new window that will always be on top of its parent.
     */
    public OpaqueFrame createFloatingFrame (OpaqueFrame parent,
        Container contentPane, String title, boolean resizable, boolean closable);


    /**
     *. answer whether the frame is already shown to the user.
     */
    public boolean isShown (OpaqueFrame frame);


    /**
     *. display a frame to the user, not as modal.
     */
    public void showFrame (OpaqueFrame frame, OpaqueFrame parent);


    /**
     *. display a frame to the user in the given mode.
     */
    public void showFrame (OpaqueFrame frame, int mode);


    /**
     *. display a frame to the user in the given mode.
     *.    monitorAt: position of the pointer on the screen where
     *.       user did something that triggers the window to present.
     *.       this can get used to try to position the pop-up window
     *.       very close to this location.
     */
    public void showFrame (OpaqueFrame frame, int mode, Point monitorAt);


    /**
     *. locate the frame that encloses the given child.
     */
    public OpaqueFrame getFrameAncestor (Component child);


    /**
     *. get the default parent of dialogs used by WindowManager.
     */
    public Window getDialogParent ();


    // ---- dialog convenience functions ----

    /**
     * Brings up a dialog with the given options and message.
     *
     * @param message  the <code>Object</code> to display
     * @param title    the title string for the dialog
     * @param optionType an int designating the options available on the dialog:
     *                   YES_NO_OPTION, or YES_NO_CANCEL_OPTION
     * @param messageType an int designating the message type
     *
     * @return an int designating the option selected by the user
     *
     */
    public int showConfirmDialog (Object message,
        String title, int optionType, int messageType);


    /**
     * Shows an input dialog that allows the user to choose among the choices.
     * The <code>valueList</code> argument determines which values that the
     * user can select from. The <code>icon</code>
     * is used in the dialog in place of the <code>messageType</code> icon.
     * The <code>title</code> and <code>message</code> describe the dialog.
     * The implementation can use these arguments in any way it sees fit.
     * <code>initValue</code> determines the initially selected value;
     * specifying <code>null</code> results in nothing being initially selected.
     * This method returns the value selected by the user.
     *
     * @param message  the <code>Object</code> to display in the dialog
     * @param title    the <code>String</code> to display in the dialog title bar
     * @param messageType an int designating the icon to display for the message
     * @param icon      the <code>Icon</code> image to display
     * @param valueList the array of <code>Object</code> that
     *                  gives the possible selections
     * @param initValue the value that should be initially selected
     *
     * @return the value the user has selected.
     *         <code>null</code> if the user canceled the dialog.
     *
     */
    public Object showInputDialog (Object message, String title,
        int messageType, Icon icon, Object[] valueList, Object initValue);


    /**
     * Brings up a dialog that displays the specified message and is
     * with the specified icon and the OK button.
     *
     * @param message  the <code>Object</code> to display
     * @param title    the title string for the dialog
     * @param messageType an int designating the message type,
     * allowed values: ERROR_MESSAGE, INFORMATION_MESSAGE,
     * WARNING_MESSAGE, QUESTION_MESSAGE and PLAIN_MESSAGE
     */
    public void showMessageDialog (Object message, String title,
        int messageType);


    /**
     * Asks a confirming question,
     * with custom options, icon, and message.
     *
     * @param message  the <code>Object</code> to display
     * @param title     the title string for the dialog
     * @param optionType to specify <code>YES_NO_OPTION</code>
     *   or <code>YES_NO_CANCEL_OPTION</code>
     * @param messageType an int designating the message type,
     * allowed values: ERROR_MESSAGE, INFORMATION_MESSAGE,
     * WARNING_MESSAGE, QUESTION_MESSAGE and PLAIN_MESSAGE
     * @param icon the icon to display in the dialog
     * @param options an array of objects indicating the option:
     *                   <code>YES_OPTION</code>, <code>NO_OPTION</code>
     * @param initValue the object that represents the default selection
     * @return an int specifying the chosen option, allowed values are
     *        <code>YES_OPTION</code>, or
     *        <code>NO_OPTION</code>
     */
    public int showOptionDialog (Object message, String title,
        int optionType, int messageType, Icon icon, Object[] options,
        Object initValue);


    /**
     * return from a blocking dialog shown for the given context.
     */
    public void returnFromDialog (Component context);


    // ---- application events ----

    /**
     *. close all frames; answer whether they closed.
     */
    public boolean closeAll ();
}
