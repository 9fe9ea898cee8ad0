// Stand-in for Bukkit's CommandSender: a player or the console, an Adventure audience with permissions.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    boolean hasPermission(String permission);
    String getName();
}
