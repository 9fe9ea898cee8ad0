/*
 * A cancellable Bukkit event naming the player about to be tagged, the opponent and the duration;
 * listeners may cancel it or change the duration before it is read back.
 */
package com.qualetix.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public final class PlayerCombatTagEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player; private final Player opponent; private int seconds; private boolean cancelled;

    public PlayerCombatTagEvent(Player player, Player opponent, int seconds) { this.player = player; this.opponent = opponent; this.seconds = seconds; }
    public Player getPlayer() { return player; } public Player getOpponent() { return opponent; } public int getSeconds() { return seconds; }
    /**
     * Clamps the value to at least one second, so setSeconds(0) or a negative value yields 1; the
     * constructor does not clamp.
     */
    public void setSeconds(int seconds) { this.seconds = Math.max(1, seconds); } public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
    @Override public HandlerList getHandlers() { return HANDLERS; } public static HandlerList getHandlerList() { return HANDLERS; }
}
