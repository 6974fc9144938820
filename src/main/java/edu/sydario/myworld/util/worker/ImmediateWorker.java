package edu.sydario.myworld.util.worker;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InvocationEvent;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on the event dispatch thread instead of on a background thread.
 */
public abstract class ImmediateWorker extends AbstractWorker
{
    private Runnable action = new Runnable()
    {
        public void run()
        {
            try
            {
                setValue(construct());
            }
            catch (InterruptedException e)
            {
                setValue(null);
            }
        }
    };

    public abstract Object construct() throws InterruptedException;

    public void start()
    {
        // On the dispatch thread invokeAndWait cannot be used, so the action is posted instead.
        // fireWorkerComplete's invokeLater lands on the same queue behind it, so listeners run
        // after construct(). get() may still return the old value right after start().
        if (SwingUtilities.isEventDispatchThread())
        {
            // Post the action onto the EventQueue.
            final EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
            queue.postEvent(new InvocationEvent(this, action));
        }
        else
        {
            // Invoke and wait until we're finished.
            try
            {
                // Exceptions from construct() or from the wait are swallowed, and completion is
                // still fired.
                SwingUtilities.invokeAndWait(action);
            }
            catch (Exception e)
            {
            }
        }

        fireWorkerComplete();
    }

    public void interrupt()
    {
        getStatus().interrupt();
    }

    public Object get()
    {
        return getValue();
    }
}
