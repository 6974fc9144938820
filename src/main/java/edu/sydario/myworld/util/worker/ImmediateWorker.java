package edu.sydario.myworld.util.worker;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InvocationEvent;
import java.lang.reflect.InvocationTargetException;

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
            catch (Throwable e)
            {
                // As in ThreadedWorker, the error becomes the value that listeners see.
                setValue(e);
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
                // An interrupted wait keeps the interrupt flag; the action still runs on the
                // dispatch thread ahead of the completion fired below.
                SwingUtilities.invokeAndWait(action);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            catch (InvocationTargetException e)
            {
                // Not thrown: the action keeps any error from construct() as the value.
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
