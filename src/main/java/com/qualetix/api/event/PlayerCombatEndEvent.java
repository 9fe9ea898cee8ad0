/*
 * A Bukkit event reporting that a player left combat and why; it cannot be cancelled. The static
 * handler list is the one Bukkit looks up to find registered listeners.
 */
package com.qualetix.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public final class PlayerCombatEndEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player; private final CombatEndReason reason;
    public PlayerCombatEndEvent(Player player, CombatEndReason reason) { this.player = player; this.reason = reason; }
    public Player getPlayer() { return player; } public CombatEndReason getReason() { return reason; }
    @Override public HandlerList getHandlers() { return HANDLERS; } public static HandlerList getHandlerList() { return HANDLERS; }
}
