// Stand-in for Bukkit's Player: its state, and one printed line for each thing done to it.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.projectiles.ProjectileSource;

public class Player extends Entity implements HumanEntity, CommandSender, OfflinePlayer, ProjectileSource {
    public final Map<String, Boolean> permissions = new HashMap<>();
    public boolean op, inWater;
    private final String name; private final PlayerInventory inventory = new PlayerInventory(); private final Map<BossBar, String> bars = new HashMap<>();
    private double health = 20; private GameMode gameMode = GameMode.SURVIVAL; private boolean allowFlight, flying; private String actionBar;

    // Offline-mode id, from the name.
    public Player(String name, Location location) { super(EntityType.PLAYER, location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8))); this.name = name; }

    private void show(String kind, String text) { Bukkit.getServer().print("[" + name + (kind.isEmpty() ? "" : " " + kind) + "] " + text); }
    @Override public String getName() { return name; }
    @Override public boolean hasPermission(String permission) { return Bukkit.getServer().hasPermission(this, permission); }
    @Override public void sendMessage(Component message) { show("", Server.text(message)); }
    /**
     * A repeat of the last action-bar text prints nothing here, while Paper sends every call to
     * the client.
     */
    @Override public void sendActionBar(Component message) { String text = Server.text(message); if (!text.equals(actionBar)) show("actionbar", actionBar = text); }
    @Override public void showTitle(Title title) { show("title", Server.text(title.title()) + " | " + Server.text(title.subtitle())); }
    @Override public void showBossBar(BossBar bar) {
        String text = Server.text(bar.name()) + " (" + String.format(Locale.ROOT, "%.2f", bar.progress()) + ", " + bar.color() + ")";
        if (!text.equals(bars.put(bar, text))) show("bossbar", text);
    }
    @Override public void hideBossBar(BossBar bar) { if (bars.remove(bar) != null) show("bossbar", "hidden"); }
    public void playSound(Location location, String sound, float volume, float pitch) { show("sound", sound + " " + String.format(Locale.ROOT, "%.2f %.2f", volume, pitch)); }
    public void setCooldown(Material material, int ticks) { show("cooldown", material + " " + ticks + " ticks"); }

    public double getHealth() { return health; }
    // Health 0 is death: the death event, then the player has full health again.
    public void setHealth(double health) {
        // There is no range check here; Bukkit throws IllegalArgumentException for health below 0
        // or above the maximum.
        this.health = health;
        if (health > 0) return;
        // Health comes back to 20 at once here; in Bukkit a dead player stays at 0 until
        // respawning.
        Bukkit.getServer().print(name + " died"); Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(this)); this.health = 20;
    }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public boolean getAllowFlight() { return allowFlight; }
    public void setAllowFlight(boolean allowFlight) { this.allowFlight = allowFlight; if (!allowFlight) flying = false; }
    public boolean isFlying() { return flying; }
    public void setFlying(boolean flying) { if (flying && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false"); this.flying = flying; }
    public boolean isInWater() { return inWater; }
    public PlayerInventory getInventory() { return inventory; }
    public String status() { return "health " + health + ", " + gameMode + ", allowFlight " + allowFlight + ", flying " + flying + ", at " + getLocation() + ", " + inventory; }
}
