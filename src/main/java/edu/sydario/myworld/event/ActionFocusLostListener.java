package edu.sydario.myworld.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

/**
 * ActionFocusLostListener acts as a FocusListener on a component and fires
 * an ActionEvent whenever the object loses focus.  The ActionListener and
 * component to use as the source for the ActionEvent can be set in the
 * constructor.  If the source is not set, it defaults to the source of the
 * FocusEvent.
 */
public class ActionFocusLostListener implements FocusListener {
  /**
   * Must be non-null, since focusLost calls it on every focus loss.
   */
  private ActionListener _listener;
  private Object         _source;


  /**
   * Instantiates a new ActionFocusLostListener with source = sourceObj.
   *
   * @param listener   ActionListener to be notified of focus losses.
   * @param sourceObj  The source component this class is listening to.  If
   *                   null, the source is set to the component listed in the
   *                   FocusEvent.
   */
  public ActionFocusLostListener(ActionListener listener, Object sourceObj) {
    _listener = listener;
    _source = sourceObj;
  }


  /**
   * Fired when focus leaves a widget.  The ActionEvent generated has the
   * configured source, or that of the FocusEvent if none was set.  It also
   * has an actionCommand, if the source is an implementation of
   * javax.swing.AbstractButton or javax.swing.JComboBox; otherwise, the
   * actionCommand is "".  The id of the ActionEvent is ACTION_PERFORMED.
   */
  public void focusLost(FocusEvent e) {
    String actionCmd;

    // The command comes only from the configured source. When _source is null the command is "",
    // even if the focus event's component is a button or combo box.
    if (_source instanceof AbstractButton) {
      actionCmd = ((AbstractButton) _source).getActionCommand();
    }
    else if (_source instanceof JComboBox) {
      actionCmd = ((JComboBox) _source).getActionCommand();
    }
    else {
      actionCmd = "";
    }

    // Falling back to the FocusEvent's source keeps the ActionEvent source non-null, which
    // EventObject requires. The event carries no modifiers.
    _listener.actionPerformed(new ActionEvent(
        _source != null ? _source : e.getSource(),
        ActionEvent.ACTION_PERFORMED,
        actionCmd));
  }


  /**
   * Unused callback for FocusListener interface.
   */
  public void focusGained(FocusEvent e) {
  }

}
