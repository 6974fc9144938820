package edu.sydario.myworld.event;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * DocumentChangeListener converts events fired back from a Document into
 * ChangeEvents sent to a ChangeListener.
 */
public class DocumentChangeListener implements DocumentListener {
  /**
   * Built once, so every document edit sends this same event. Its source is fixed at construction
   * and must be non-null.
   */
  private ChangeEvent _changeEvent;
  private ChangeListener _listener;


  /**
   * Create a new DocumentChangeListener that forwards the change to the
   * given ChangeListener.
   */
  public DocumentChangeListener(Object source, ChangeListener listener) {
    _changeEvent = new ChangeEvent(source);
    _listener = listener;
  }


  /**
   * Implementation of DocumentLisetner, just forwards a ChangeEvent
   * because we really don't care about the exact change, just that a change
   * has occured.
   */
  public void changedUpdate(DocumentEvent e) {
    // The DocumentEvent is dropped. Insertions, removals and attribute changes all look identical
    // to the listener.
    _listener.stateChanged(_changeEvent);
  }


  /**
   * Implementation of DocumentLisetner, just forwards a ChangeEvent
   * because we really don't care about the exact change, just that a change
   * has occured.
   */
  public void insertUpdate(DocumentEvent e) {
    _listener.stateChanged(_changeEvent);
  }


  /**
   * Implementation of DocumentLisetner, just forwards a ChangeEvent
   * because we really don't care about the exact change, just that a change
   * has occured.
   */
  public void removeUpdate(DocumentEvent e) {
    _listener.stateChanged(_changeEvent);
  }

}
