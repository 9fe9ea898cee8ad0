// Stand-in for Bukkit's static facade: every call goes to the one running stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;
    private Bukkit() { }
    public static Server getServer() { return server; }
    // XSeries reads the game version from the "(MC: x.y.z)" part.
    public static String getVersion() { return "standin-1.21.4 (MC: 1.21.4)"; }
    public static BukkitScheduler getScheduler() { return server.scheduler; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static Player getPlayerExact(String name) { return server.online.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null); }
    /**
     * A snapshot copy in this stub, so later joins and quits do not show in it, unlike Bukkit,
     * whose collection is a live view.
     */
    public static Collection<? extends Player> getOnlinePlayers() { return List.copyOf(server.online.values()); }
    public static boolean isPrimaryThread() { return Thread.currentThread() == server.main; }
    public static int broadcast(Component message) { getOnlinePlayers().forEach(player -> player.sendMessage(message)); server.console.sendMessage(message); return server.online.size(); }
}
