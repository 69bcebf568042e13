// Stand-in for the Bukkit server API: a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Holds a scheduled task's state for the scheduler; in Bukkit, BukkitTask is an interface.
 */
public class BukkitTask {
    final Plugin owner;
    final Runnable task;
    final long period;
    long due;
    boolean cancelled;

    BukkitTask(Plugin owner, Runnable task, long due, long period) {
        this.owner = owner;
        this.task = task;
        this.due = due;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
