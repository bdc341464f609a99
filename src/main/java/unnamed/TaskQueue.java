/*
 * Runs queued Runnables one at a time, oldest first, on one background thread. enqueue appends
 * under the queue's lock and notifies the worker, which waits while the queue is empty, then takes
 * the head and runs it. Exceptions from a task are swallowed, so the worker keeps going.
 */
package unnamed;

import java.util.Vector;

public final class TaskQueue
    {
    private Vector queue;
    private Thread worker;

    public TaskQueue()
        {
        startWorker();
        }
    
    public final void enqueue(Runnable r)
        {
        synchronized (queue)
            {
            queue.addElement(r);
            queue.notify();
            }
        }
        
    private void startWorker()
        {
        // Created before the thread starts, since run locks on queue.
        queue = new Vector();
        worker = new Thread()
            {
            public boolean stopped;
            public Runnable current;            
            
            public final void run()
                {
                while (!stopped)
                    {
                    synchronized (queue)
                        {    
                        if (queue.isEmpty())
                            {
                            try 
                                { 
                                // After waking, the loop runs again and checks the queue afresh.
                                queue.wait(); 
                                }
                            catch (InterruptedException e) {}                        
                            }
                        else
                            {
                            current = (Runnable)queue.elementAt(0);
                            queue.removeElementAt(0);
                            }
                        }
                    // The task runs outside the synchronized block, so enqueue is not held up
                    // while it executes.
                    if (!stopped && current != null)
                        {
                        try
                            {
                            current.run();
                            }
                        catch (Exception e) {}
                        finally
                            {
                            // Cleared so that an iteration which only waited finds current null
                            // and does not rerun the last task.
                            current = null;
                            }
                        }
                    }
                }            
            };
        worker.start();            
        try 
            { 
            // The constructor returns only after this one-second pause.
            Thread.sleep(1000);
            }
        catch (Exception e) {}
        }    
    }
