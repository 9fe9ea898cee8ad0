// Stand-in for Paper's PlayerDeathEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PlayerDeathEvent extends Event implements Cancellable {
    private final Player player;
    public PlayerDeathEvent(Player player) { this.player = player; }
    public Player getEntity() { return player; }
}
