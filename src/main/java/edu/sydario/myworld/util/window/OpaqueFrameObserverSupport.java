/*
 * Keeps a lazily created list of observers for one frame and runs the close protocol. allowClosing
 * polls each observer in turn, and notifyClosed then tells them the frame has closed. The list is
 * guarded by this object's lock. notifyClosed copies and clears the list under that lock, then
 * calls the observers after releasing it, so each registration is notified at most once.
 */
package edu.sydario.myworld.util.window;

import edu.sydario.myworld.util.MyArrayList;

import java.util.List;

public class OpaqueFrameObserverSupport
{
    private OpaqueFrame _owner;
    /**
     * Null until the first addObserver; every method treats null as an empty list.
     */
    private List _observers = null;


    /**
     *. make the frame window observable
     */
    public OpaqueFrameObserverSupport (OpaqueFrame owner)
    {
        _owner = owner;
        _observers = null;
    }


    /**
     *. add an observer once.
     */
    public synchronized void addObserver (OpaqueFrameObserver observer)
    {
        if (_observers == null)
            _observers = new MyArrayList (3);

        // Compares by identity rather than equals, so adding the same object twice keeps a single
        // entry.
        for (int i = 0; i < _observers.size (); i++)
            if (_observers.get (i) == observer)
                return;

        _observers.add (observer);
    }


    /**
     *. remove an observer.
     */
    public synchronized void removeObserver (OpaqueFrameObserver observer)
    {
        if (_observers == null)
            return;

        for (int i = 0; i < _observers.size (); i++)
        {
            if (_observers.get (i) == observer)
            {
                // Stops at the first match, which is the only one because addObserver keeps
                // duplicates out.
                _observers.remove (i);
                return;
            }
        }
    }


    /**
     *. offer a chance for the notified objects to decline closing my window.
     */
    public synchronized boolean allowClosing ()
    {
        if  (_observers == null || _observers.size () == 0)
            return true;
        // Stops at the first observer that refuses; later observers are not asked.
        for (int i = 0; i < _observers.size (); i++)
            if (! ((OpaqueFrameObserver)_observers.get (i))
                .allowFrameClosing (_owner))
                return false;
        return true;
    }


    /**
     *. notify the observers once; the list is cleared.
     */
    public void notifyClosed ()
    {
        if  (_observers != null && _observers.size () > 0)
        {
            OpaqueFrameObserver[] clients;
            synchronized (this)
            {
                clients = new OpaqueFrameObserver[_observers.size ()];
                _observers.toArray (clients);
                _observers.clear ();
            }

            // Runs after the lock is released; observers added during these calls are not notified
            // now and wait for a later notifyClosed.
            for (int i = 0; i < clients.length; i++)
                clients[i].notifyFrameClosed (_owner);
        }
    }
}
