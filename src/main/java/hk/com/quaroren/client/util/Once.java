/*
 * Runs a task at most once per instance, even across threads: compareAndSet lets a single caller
 * win, and only that caller gets true.
 */
package hk.com.quaroren.client.util;

import java.util.concurrent.atomic.AtomicBoolean;

public class Once {

    private AtomicBoolean done = new AtomicBoolean();

    public boolean run(Runnable task) {
        boolean ran = false;
        if (!done.get()) {
            if (done.compareAndSet(false, true)) {
                task.run();
                ran = true;
            }
        }
        return ran;
    }
    
}
