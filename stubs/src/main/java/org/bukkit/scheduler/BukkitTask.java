// Stand-in for Bukkit's BukkitTask: a task due at a tick, again every period ticks when that is above 0.
package org.bukkit.scheduler;

public final class BukkitTask {
    final Runnable task; final long period; long due; volatile boolean cancelled;
    BukkitTask(Runnable task, long due, long period) { this.task = task; this.due = due; this.period = period; }
    public void cancel() { cancelled = true; }
}
