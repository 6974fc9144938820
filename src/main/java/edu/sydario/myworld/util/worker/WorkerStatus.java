/*
 * Progress and interruption record shared between a worker and whoever watches it. The worker
 * reports lengths, checks for interruption and logs messages, while observers read percent
 * complete and the log. createSubtask splits the progress into weighted parts.
 */
package edu.sydario.myworld.util.worker;

public interface WorkerStatus
{
    boolean isFinished();

    void finish();

    boolean isInterrupted();

    void interrupt();

    void checkInterrupted()
        throws InterruptedException;

    void setTotalTaskLength(int length);

    void incrementCompletedLength()
        throws InterruptedException;

    void incrementCompletedLength(int amount)
        throws InterruptedException;

    void setCompletedLength(int length)
        throws InterruptedException;

    void setCompleted();

    int getPercentComplete();

    void logMessage(String msg);

    String getLog();

    WorkerStatus createSubtask(float weight);


    /**
     * Records nothing: it is never finished or interrupted, reports 0 percent and an empty log,
     * and returns itself from createSubtask.
     */
    final class Blank
        implements WorkerStatus
    {
        public boolean isFinished()
        {
            return false;
        }

        public void finish()
        {
        }

        public boolean isInterrupted()
        {
            return false;
        }

        public void interrupt()
        {
        }

        public void checkInterrupted()
        {
        }

        public void setTotalTaskLength(int length)
        {
        }

        public void incrementCompletedLength()
        {
        }

        public void incrementCompletedLength(int amount)
        {
        }

        public void setCompletedLength(int length)
        {
        }

        public void setCompleted()
        {
        }

        public int getPercentComplete()
        {
            return 0;
        }

        public void logMessage(String msg)
        {
        }

        public String getLog()
        {
            return "";
        }

        public WorkerStatus createSubtask(float weight)
        {
            return this;
        }
    }
}
