// Stand-in for Bukkit's World: a named world that reports the items dropped in it.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    public World(String name) { this.name = name; }
    public String getName() { return name; }
    public UUID getUID() { return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)); }
    public void dropItemNaturally(Location location, ItemStack item) { Bukkit.server.print("[" + name + "] dropped " + item + " at " + location.toString().substring(name.length() + 1)); }
}
