/*
 * Keeps one popup frame for each source object and reopens it on request rather than building it
 * again. The map's keys are weak and its values are WeakReferences, so the cache keeps neither the
 * source nor the frame alive. Each popup has an observer that vetoes closing and only hides the
 * frame, so it can be shown again. Only closePopupFrame removes that observer before closing,
 * which lets the frame really close and drops its entry.
 */
package edu.sydario.myworld.app.window;

import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.OpaqueFrameObserver;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Container;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingConstants;

/**
 * A cache for application popup frames.
 */
public final class PopupFrameManager
    implements SwingConstants
{
  private static PopupFrameManager _instance = null;

  /**
   * Singleton accessor.
   */
  public static PopupFrameManager getInstance()
  {
    if (_instance == null) {
      _instance = new PopupFrameManager();
    }
    return _instance;
  }

  //
  // non-static fields and methods
  //

  private Map _frameTable = new WeakHashMap();
  /**
   * Shared by every popup: it returns false so the close is cancelled, leaving the frame hidden
   * but still cached.
   */
  private OpaqueFrameObserver _frameObserver = new OpaqueFrameObserver() {
    public boolean allowFrameClosing(OpaqueFrame frame)
    {
      frame.setVisible(false);
      return false;
    }
    public void notifyFrameClosed(OpaqueFrame frame)
    {
      // do nothing
    }
  };

  public Container getPopupContentPane(Object source)
  {
    OpaqueFrame popupFrame = getPopupFrame(source);
    if (popupFrame != null) {
      return popupFrame.getContentPane();
    }
    return null;
  }

  public void createPopupFrame(Object source, Container contentPane, String title)
  {
    OpaqueFrame frame = WindowManager.getInstance().createFloatingFrame(null, contentPane, title, true, true);
    frame.addObserver(_frameObserver);
    frame.setIcon(ImageFactory.getImageIcon("InfoDisplay16.gif"));
    // A second popup for the same source replaces the cache entry for the first.
    _frameTable.put(source, new WeakReference(frame));
  }

  public void showPopupFrame(Object source)
  {
    OpaqueFrame popupFrame = getPopupFrame(source);
    if (popupFrame != null) {
      // A frame never shown is placed in the center; one hidden by the observer is only made
      // visible again.
      if (!WindowManager.getInstance().isShown(popupFrame)) {
        WindowManager.getInstance().showFrame(popupFrame, CENTER);
      } else if (!popupFrame.isVisible()) {
        popupFrame.setVisible(true);
      }
      popupFrame.select();
    }
  }

  public void closePopupFrame(Object source)
  {
    OpaqueFrame popupFrame = getPopupFrame(source);
    if (popupFrame != null) {
      // Removing the observer first keeps it from vetoing this close.
      popupFrame.removeObserver(_frameObserver);
      popupFrame.close();
      _frameTable.remove(source);
    }
  }

  public void closeAllPopupFrames()
  {
    // Keys are copied first, because closePopupFrame removes entries while the map is walked.
    List sources = new MyArrayList();
    for (Iterator it = _frameTable.keySet().iterator(); it.hasNext();) {
      sources.add(it.next());
    }
    for (int i = 0; i < sources.size(); i++) {
      closePopupFrame(sources.get(i));
    }
  }

  private OpaqueFrame getPopupFrame(Object source)
  {
    WeakReference frameRef = (WeakReference) _frameTable.get(source);
    if (frameRef != null) {
      // Null once the frame has been collected, so callers treat it as having no popup.
      return (OpaqueFrame) frameRef.get();
    }
    return null;
  }
}
