/*
 * Base for workers that holds a computed value, a status and a list of completion listeners, with
 * the value and listener list guarded by the worker's own monitor. Subclasses store their result
 * with setValue and then call fireWorkerComplete. That call finishes the status and notifies each
 * listener later, on the Swing event dispatch thread.
 */
package edu.sydario.myworld.util.worker;

import edu.sydario.myworld.util.MyArrayList;

import java.util.List;

import javax.swing.SwingUtilities;

public abstract class AbstractWorker
    implements Worker
{
    /**
     * May hold null or a Throwable, depending on what the subclass stores through setValue.
     */
    private Object _value = null;
    /**
     * Stays null until the first listener is added; readers treat null like an empty list.
     */
    private List _completionListeners;
    private final WorkerStatus _status = new SimpleWorkerStatus();

    protected AbstractWorker()
    {
        _completionListeners = null;
    }

    protected synchronized Object getValue()
    {
        return _value;
    }

    protected synchronized void setValue(Object value)
    {
        _value = value;
    }

    protected final void fireWorkerComplete()
    {
        // Always execute this in the event dispatch queue.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // The status is finished before any listener runs, so a listener sees isFinished
                // return true.
                _status.finish();
                final WorkerCompletionListener[] listeners;
                synchronized (AbstractWorker.this)
                {
                    // Listeners are copied to an array first, so a listener can add or remove
                    // listeners inside workerComplete without affecting this loop.
                    listeners = getCompletionListeners();
                }
                for (int i = 0; i < listeners.length; ++i)
                {
                    listeners[i].workerComplete(AbstractWorker.this);
                }
            }
        });
    }

    public final WorkerStatus getStatus()
    {
        return _status;
    }

    public final synchronized void addCompletionListener(WorkerCompletionListener listener)
    {
        if (_completionListeners == null)
        {
            _completionListeners = new MyArrayList(2);
        }
        // A listener added twice is kept once, so it is notified only once per completion.
        if (!_completionListeners.contains(listener))
        {
            _completionListeners.add(listener);
        }
    }

    public final synchronized void removeCompletionListener(WorkerCompletionListener listener)
    {
        if (_completionListeners != null)
        {
            _completionListeners.remove(listener);
        }
    }

    protected final synchronized WorkerCompletionListener[] getCompletionListeners()
    {
        // Never returns null; with no listeners the result is an empty array.
        if (_completionListeners == null || _completionListeners.size() == 0)
        {
            return new WorkerCompletionListener[0];
        }
        final WorkerCompletionListener[] listeners =
            new WorkerCompletionListener[_completionListeners.size()];
        _completionListeners.toArray(listeners);
        return listeners;
    }
}
