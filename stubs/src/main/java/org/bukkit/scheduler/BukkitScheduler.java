// Stand-in for Bukkit's scheduler: any thread adds tasks, and the main thread runs each when its tick comes.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>(); private volatile long tick;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return add(task, 1, 0); }
    /**
     * A period of 0 runs once here; Bukkit turns it into every tick.
     */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return add(task, Math.max(1, delay), period); }
    private BukkitTask add(Runnable runnable, long delay, long period) { BukkitTask task = new BukkitTask(runnable, tick + delay, period); tasks.add(task); return task; }

    public void tick() {
        tick++;
        for (BukkitTask task : tasks) {
            if (!task.cancelled && task.due <= tick) {
                try { task.task.run(); } catch (RuntimeException exception) { Bukkit.getServer().print("[Server] WARNING: A task threw " + exception); }
                if (task.period > 0) task.due += task.period; else task.cancel();
            }
            if (task.cancelled) tasks.remove(task);
        }
    }
}
