/*
 * Exercises a TaskQueue. startApp creates a new queue and enqueues twelve identical Runnables,
 * each of which only sleeps for about fifteen seconds, about three minutes of sleeping in all. The
 * queue lives only in a local variable, and pauseApp and destroyApp do nothing, so the MIDlet
 * keeps no state between calls.
 */
package com.lorvozo.globallauncher;

import javax.microedition.midlet.MIDlet;

import unnamed.TaskQueue;

public class TestTaskManager extends MIDlet {
    
    public TestTaskManager() {
    }
    
    public void startApp() {
        // A new queue is made on every startApp call, so resuming the MIDlet after a pause
        // enqueues another twelve tasks into a second queue.
        TaskQueue queue = new TaskQueue();
        // If any enqueue call throws, the calls after it are skipped and the exception is dropped.
        try {
            // Each task sleeps 30 times for 500 ms, which is 15,000 ms or about 15 seconds; an
            // interruption ends the loop early and is ignored.
            queue.enqueue(new Runnable() {
                public final void run() {
                    try {
                        for (int i = 0; i < 30; i++) {
                            Thread.sleep(500);
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // Same 15-second sleeping task as the first; the twelve tasks differ only in their
            // place in the queue.
            queue.enqueue(new Runnable() {
                public final void run() {
                    try {
                        for (int i = 0; i < 30; i++) {
                            Thread.sleep(500);
                        }
                    } catch (Exception e) {
                    }
                }
            });

            queue.enqueue(new Runnable() {
                public final void run() {
                    try {
                        for (int i = 0; i < 30; i++) {
                            Thread.sleep(500);
                        }
                    } catch (Exception e) {
                    }
                }
            });

            queue.enqueue(new Runnable() {
                public final void run() {
                    try {
                        for (int i = 0; i < 30; i++) {
                            Thread.sleep(500);
                        }
                    } catch (Exception e) {
                    }
                }
            });

            queue.enqueue(new Runnable() {
                public final void run() {
                    try {
                        for (int i = 0; i < 30; i++) {
                            Thread.sleep(500);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            
            queue.enqueue(new Runnable() {
                public final void run() {
                    try {
                        for (int i = 0; i < 30; i++) {
                            Thread.sleep(500);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            
            queue.enqueue(new Runnable() {
                public final void run() {
                    try {
                        for (int i = 0; i < 30; i++) {
                            Thread.sleep(500);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            
            queue.enqueue(new Runnable() {
                public final void run() {
                    try {
                        for (int i = 0; i < 30; i++) {
                            Thread.sleep(500);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            
            queue.enqueue(new Runnable() {
                public final void run() {
                    try {
                        for (int i = 0; i < 30; i++) {
                            Thread.sleep(500);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            queue.enqueue(new Runnable() {
                public final void run() {
                    try {
                        for (int i = 0; i < 30; i++) {
                            Thread.sleep(500);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            queue.enqueue(new Runnable() {
                public final void run() {
                    try {
                        for (int i = 0; i < 30; i++) {
                            Thread.sleep(500);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // Twelfth and last task; twelve tasks of 15 seconds each add up to 180 seconds of
            // sleeping.
            queue.enqueue(new Runnable() {
                public final void run() {
                    try {
                        for (int i = 0; i < 30; i++) {
                            Thread.sleep(500);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            
        } catch (Exception e) {
        }
    }
    
    public void pauseApp() {
    }
    
    /**
     * Nothing is cleaned up on destroy, since no reference to the queue is kept once startApp
     * returns.
     */
    public void destroyApp(boolean unconditional) {
    }
    
}
