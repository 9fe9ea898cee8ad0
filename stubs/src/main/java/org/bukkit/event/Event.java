// Stand-in for Bukkit's Event: the base of every event; it holds the flag that the Cancellable ones set.
package org.bukkit.event;

public abstract class Event {
    public enum Result { DENY, DEFAULT, ALLOW }
    private static final HandlerList HANDLERS = new HandlerList();
    private boolean cancelled;
    public HandlerList getHandlers() { return HANDLERS; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
