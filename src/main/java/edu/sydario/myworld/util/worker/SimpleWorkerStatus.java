/*
 * Tracks progress, interruption and a text log for one worker, and can split the work into
 * weighted child statuses. Progress is computed from completed and total lengths, scaled by the
 * share of weight this status keeps for itself, plus each subtask's own scaled value. If any part
 * has unknown progress, the whole result is unknown. Finishing and interruption cascade down to
 * subtasks, while log messages travel up to the root status.
 */
package edu.sydario.myworld.util.worker;

import java.util.ArrayList;
import java.util.List;

public final class SimpleWorkerStatus
    implements WorkerStatus
{
    private boolean _isFinished;
    private volatile boolean _isInterrupted;
    /**
     * -1 means the total length is unknown.
     */
    private int _taskLength;
    private int _completedLength;
    /**
     * Share of the parent's progress this status stands for; 1 for a root.
     */
    private float _weight;
    /**
     * Fraction of this status's weight not yet handed to subtasks; starts at 1 and shrinks with
     * each createSubtask.
     */
    private float _taskWeight;
    private List _subtasks;
    private SimpleWorkerStatus _parent;
    private StringBuffer _log;

    SimpleWorkerStatus()
    {
        _isFinished = false;
        _isInterrupted = false;
        _taskLength = -1;
        _completedLength = 0;
        _weight = 1f;
        _taskWeight = 1f;
        _subtasks = null;
        _parent = null;
        _log = null;
    }

    /**
     * Returns -1 when progress is indeterminate. Example: length 10 with 5 done, after
     * createSubtask(40) has left _taskWeight at 0.6, gives 0.3. A subtask with length 4 and 2 done
     * adds 0.5 times its weight of 0.4, which is 0.2, for a total of 0.5.
     */
    private synchronized float getCompletionValue()
    {
        float curValue;
        if (_taskLength < 0)
        {
            // Unknown length with nothing done is indeterminate; unknown length with
            // completedLength above 0, as set by setCompleted or a zero total, counts as fully
            // done.
            if (_completedLength <= 0)
            {
                return -1f;
            }
            curValue = 1f * _taskWeight;
        }
        else
        {
            curValue = ((float)_completedLength / (float)_taskLength) * _taskWeight;
        }


        if (_subtasks != null)
        {
            float subtaskValue;
            for (int i = 0; i < _subtasks.size(); ++i)
            {
                subtaskValue = ((SimpleWorkerStatus)_subtasks.get(i)).getCompletionValue();
                // A single indeterminate subtask makes the whole tree indeterminate.
                if (subtaskValue < 0)
                {
                    return -1f;
                }
                curValue += subtaskValue;
            }
        }
        return curValue * _weight;
    }

    public boolean isFinished()
    {
        return _isFinished;
    }

    public synchronized void finish()
    {
        _isFinished = true;
        // Marks this status's own work complete and then finishes each subtask recursively, so the
        // whole tree reports 100%.
        setCompleted();
        if (_subtasks != null)
        {
            for (int i = 0; i < _subtasks.size(); ++i)
            {
                ((WorkerStatus)_subtasks.get(i)).finish();
            }
        }
    }

    public boolean isInterrupted()
    {
        return _isInterrupted;
    }

    public synchronized void interrupt()
    {
        _isInterrupted = true;
        if (_subtasks != null)
        {
            for (int i = 0; i < _subtasks.size(); ++i)
            {
                ((WorkerStatus)_subtasks.get(i)).interrupt();
            }
        }
    }

    public void checkInterrupted()
        throws InterruptedException
    {
        if (_isInterrupted)
        {
            throw new InterruptedException();
        }
    }

    public void setTotalTaskLength(int length)
    {
        // A zero-length task counts as already complete: the length becomes unknown with one unit
        // done, which getCompletionValue reads as 100%.
        if (length == 0)
        {
            _taskLength = -1;
            _completedLength = 1;
        }
        else
        {
            _taskLength = length;
            // Clamps existing progress into the new range; a negative length resets completed to
            // 0, leaving progress indeterminate.
            _completedLength = Math.min(_completedLength, Math.max(_taskLength, 0));
        }
    }

    public void incrementCompletedLength()
        throws InterruptedException
    {
        if (_isInterrupted)
        {
            throw new InterruptedException();
        }
        // Without a positive total the increment is ignored, but interruption is still reported.
        if (_taskLength > 0)
        {
            _completedLength = Math.min(_taskLength, _completedLength + 1);
        }
    }

    public void incrementCompletedLength(int amount)
        throws InterruptedException
    {
        if (_isInterrupted)
        {
            throw new InterruptedException();
        }
        if (_taskLength > 0)
        {
            _completedLength = Math.min(_taskLength, _completedLength + Math.max(amount, 0));
        }
    }

    public void setCompletedLength(int length)
        throws InterruptedException
    {
        if (_isInterrupted)
        {
            throw new InterruptedException();
        }
        if (_taskLength > 0)
        {
            // Progress never moves backwards; a length below what is already recorded is ignored.
            _completedLength = Math.max(_completedLength, Math.min(length, _taskLength));
        }
    }

    public void setCompleted()
    {
        if (_taskLength < 0)
        {
            _completedLength = 1;
        }
        else
        {
            _completedLength = _taskLength;
        }
    }

    public int getPercentComplete()
    {
        // An indeterminate value of -1 becomes -100 here, so callers test for any negative result.
        return StrictMath.round(getCompletionValue() * 100);
    }

    public void logMessage(String msg)
    {
        // Subtasks forward messages to their parent, so the whole tree shares the root's log.
        if (_parent != null)
        {
            _parent.logMessage(msg);
            return;
        }
        synchronized (this)
        {
            // Messages are joined with newlines, with none before the first.
            if (_log == null)
            {
                _log = new StringBuffer(msg);
            }
            else
            {
                _log.append("\n");
                _log.append(msg);
            }
        }
    }

    public synchronized String getLog()
    {
        if (_log == null)
        {
            return "";
        }
        return _log.toString();
    }

    public synchronized WorkerStatus createSubtask(float weight)
    {
        if (_subtasks == null)
        {
            _subtasks = new ArrayList(5);
        }
        final SimpleWorkerStatus subtask = new SimpleWorkerStatus();
        // weight is a percentage of the parent, capped at what the parent has left. Example: with
        // 0.3 left, createSubtask(50) gives the child 0.3 and leaves the parent 0.
        subtask._weight = Math.min(_taskWeight, weight / 100f);
        subtask._parent = this;
        _taskWeight = Math.max(0f, _taskWeight - subtask._weight);
        _subtasks.add(subtask);
        return subtask;
    }
}
