// Stand-in for the Bukkit server API: tasks run as the server ticks (20 a second), on the
// server's thread; the asynchronous ones too, on the next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 1L);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 1L);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1L);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1L, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** Stand-in only: cancels every task of a plug-in (when it is disabled). */
    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.owner == plugin);
    }

    /** Stand-in only: one server tick, running the tasks that are due. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.due > currentTick) {
                continue;
            }
            if (task.period > 0) {
                task.due = currentTick + task.period;
            } else {
                tasks.remove(task);
            }
            try {
                task.task.run();
            } catch (RuntimeException e) {
                System.err.println("[server] A task of " + task.owner.getName() + " failed:");
                e.printStackTrace();
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
