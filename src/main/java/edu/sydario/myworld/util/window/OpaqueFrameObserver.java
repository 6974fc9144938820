package edu.sydario.myworld.util.window;

/**
 * record an object's interest in being notified of frame close events
 */
public interface OpaqueFrameObserver
{
    /**
     *. answer whether the frame may close.
     */
    public boolean allowFrameClosing (OpaqueFrame frame);


    /**
     *. notification that the frame has closed.
     */
    public void notifyFrameClosed (OpaqueFrame frame);
}
