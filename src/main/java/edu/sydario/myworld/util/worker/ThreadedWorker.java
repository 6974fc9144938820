/*
 * Runs construct() on a dedicated thread created in the constructor. The worker's value becomes
 * the result, null on interruption, or the thrown error. When the thread ends it finishes the
 * status, drops its thread reference and fires completion. get() joins that thread until the
 * reference is cleared.
 */
package edu.sydario.myworld.util.worker;

public abstract class ThreadedWorker extends AbstractWorker
{
    /**
     * Holds the worker thread under its own lock; it becomes null once the run ends or interrupt
     * is called.
     */
    private static final class ThreadVar
    {
        private Thread _thread;

        private ThreadVar(Thread thread)
        {
            _thread = thread;
        }

        private synchronized Thread get()
        {
            return _thread;
        }

        private synchronized void clear()
        {
            _thread = null;
        }
    }

    private ThreadVar _threadVar;

    public ThreadedWorker()
    {
        this(false, Thread.NORM_PRIORITY);
    }

    public ThreadedWorker(boolean daemon)
    {
        this(daemon, Thread.NORM_PRIORITY);
    }

    public ThreadedWorker(boolean daemon, int priority)
    {
        final Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    setValue(construct());
                }
                catch (final InterruptedException e)
                {
                    setValue(null);
                }
                catch (final Throwable e)
                {
                    setValue(e);
                }
                finally
                {
                    getStatus().finish();
                    // Clearing before completion fires lets get() return the stored value straight
                    // away instead of joining.
                    _threadVar.clear();
                    fireWorkerComplete();
                }
            }
        });
        thread.setPriority(priority);
        thread.setDaemon(daemon);
        _threadVar = new ThreadVar(thread);
    }

    public abstract Object construct()
        throws InterruptedException;

    /**
     * Does nothing once the run has ended or interrupt has cleared the thread.
     */
    public void start()
    {
        final Thread thread = _threadVar.get();
        if (thread != null)
        {
            thread.start();
        }
    }

    public void interrupt()
    {
        // The status is flagged first so construct code that polls checkInterrupted stops even if
        // it never sees the thread interrupt.
        getStatus().interrupt();
        final Thread thread = _threadVar.get();
        if (thread != null)
            thread.interrupt();
        // After clearing, get() no longer waits and returns whatever value has been set so far.
        _threadVar.clear();
    }

    public Object get()
    {
        // The reference is re-read after each join; the thread's finally block clears it, ending
        // the loop. If the caller itself is interrupted while waiting, get returns null instead of
        // the value.
        while (true)
        {
            final Thread thread = _threadVar.get();
            if (thread == null)
            {
                return getValue();
            }

            try
            {
                thread.join();
            }
            catch (InterruptedException e)
            {
                return null;
            }
        }
    }
}
