/*
 * Stand-in for Bukkit's scheduler: one main thread where a tick is 50 ms (20 a second), plus async threads.
 */
package org.bukkit.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(daemon("Server thread"));
    private final ExecutorService async = Executors.newCachedThreadPool(daemon("Async task"));

    private static ThreadFactory daemon(String name) {
        return task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    /**
     * Bukkit counts the delay in server ticks and returns a BukkitTask that can cancel it; here
     * each tick is a fixed 50 ms and the task cannot be cancelled.
     */
    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        main.schedule(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, delay * 50, TimeUnit.MILLISECONDS);
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        async.execute(task);
    }

    /** Runs the task on the main thread and waits for it. */
    public <T> T call(Callable<T> task) {
        try {
            return main.submit(task).get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public void shutdown() {
        main.shutdownNow();
        async.shutdownNow();
    }
}
