/*
 * Callback told when a worker's computation has ended.
 */
package edu.sydario.myworld.util.worker;

import java.util.EventListener;

public interface WorkerCompletionListener
    extends EventListener
{
    void workerComplete(Worker worker);
}
