/*
 * Contract for a background computation that can be started, interrupted, queried for its result
 * and observed.
 */
package edu.sydario.myworld.util.worker;

public interface Worker
{
    void start();

    void interrupt();

    Object get();

    WorkerStatus getStatus();

    void addCompletionListener(WorkerCompletionListener listener);

    void removeCompletionListener(WorkerCompletionListener listener);
}
