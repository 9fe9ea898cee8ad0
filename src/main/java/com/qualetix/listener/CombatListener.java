/*
 * Turns Bukkit combat events into combat tags, and blocks chosen actions while a player is tagged.
 * Damage, splash, lingering-cloud and fishing events resolve an aggressor and pass the pair to
 * plugin.combat().tagPair. End-crystal clicks are recorded in a per-player map, and later crystal
 * damage searches that map for the nearest recent placer. HIGHEST-priority handlers cancel
 * commands, flight, gliding, riptide, chorus fruit, container opening, block place or break, and
 * ender pearls, based on config keys and combat state. Death, kick and quit are forwarded to the
 * combat manager, and kick and quit also drop the player's crystal record.
 */
package com.qualetix.listener;

import com.qualetix.QualeTixPlugin;

import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.Trident;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.AreaEffectCloudApplyEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Combat tag hooks and gameplay restrictions that only apply while a player is tagged.
 */
public final class CombatListener implements Listener {
    private final QualeTixPlugin plugin;
    /**
     * Holds one entry per placer UUID, so a new placement replaces the previous one. Entries older
     * than 15 seconds are swept only when crystal damage is resolved, and an entry is removed on
     * kick or quit.
     */
    private final Map<UUID, CrystalTrace> crystals = new ConcurrentHashMap<>();

    public CombatListener(QualeTixPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * This runs at MONITOR and skips cancelled events, so only damage that went through can tag
     * anyone. When the resolved aggressor is the victim, for example their own arrow or own TNT,
     * no tag is made.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) {
            return;
        }
        Player aggressor = resolve(event.getDamager(), victim.getLocation());
        if (aggressor != null && !aggressor.getUniqueId().equals(victim.getUniqueId())) {
            plugin.combat().tagPair(aggressor, victim);
        }
    }

    /**
     * Maps a damaging entity to the responsible player, or returns null when the source type is
     * unhandled or its tagging option is off. Any projectile that is not a trident, wind charge,
     * arrow or thrown potion returns null. The wind charge is recognised by its entity key string.
     */
    private Player resolve(Entity damager, Location location) {
        if (damager instanceof Player player) {
            return player;
        }
        if (damager instanceof Projectile projectile) {
            if (damager instanceof Trident) {
                if (!enabled("tridents")) return null;
            } else if (damager.getType().getKey().getKey().equals("wind_charge")) {
                if (!enabled("wind-charges")) return null;
            } else if (damager instanceof AbstractArrow arrow) {
                // An arrow counts as a crossbow bolt when its shooter holds a crossbow in either
                // hand at the moment of damage. Otherwise it falls under the "arrows" option.
                if (arrow.getShooter() instanceof Player shooter && hasCrossbow(shooter)) {
                    if (!enabled("crossbow-bolts")) return null;
                } else if (!enabled("arrows")) return null;
            } else if (damager instanceof ThrownPotion) {
                if (!enabled("potions")) return null;
            } else return null;
            return projectile.getShooter() instanceof Player shooter ? shooter : null;
        }
        if (damager instanceof TNTPrimed tnt) {
            return enabled("tnt") && tnt.getSource() instanceof Player source ? source : null;
        }
        if (damager instanceof EnderCrystal && enabled("end-crystals") && location.getWorld() != null) {
            // Crystal damage goes to the nearest recent crystal placer in the same world
            long now = System.currentTimeMillis();
            // Traces older than 15 000 ms are dropped first. A trace that is 14 999 ms old
            // survives this sweep.
            crystals.entrySet().removeIf(entry -> now - entry.getValue().time() > 15_000);
            // The world filter runs before distanceSquared, which throws for Locations in
            // different worlds. The limit of 256 is squared, so only traces within 16 blocks
            // count: at dx=10, dz=12 the value is 244 and passes, while at dx=12, dz=12 it is 288
            // and fails. If the nearest placer is offline, getPlayer gives null and the result is
            // null; no further trace is tried.
            return crystals.entrySet().stream()
                .filter(entry -> entry.getValue().world().equals(location.getWorld().getUID()))
                .filter(entry -> entry.getValue().location().distanceSquared(location) <= 256)
                .min(Comparator.comparingDouble(entry -> entry.getValue().location().distanceSquared(location)))
                .map(entry -> plugin.getServer().getPlayer(entry.getKey()))
                .orElse(null);
        }
        return null;
    }

    /**
     * Each tagging option defaults to false, so a missing key turns that damage source off.
     */
    private boolean enabled(String option) {
        return plugin.getConfig().getBoolean("tagging." + option, false);
    }

    private boolean hasCrossbow(Player player) {
        return material(player.getInventory().getItemInMainHand(), "crossbow")
            || material(player.getInventory().getItemInOffHand(), "crossbow");
    }

    /**
     * Compares only the path of the type's namespaced key, so minecraft:crossbow matches
     * "crossbow". A null stack never matches.
     */
    private boolean material(ItemStack stack, String key) {
        return stack != null && stack.getType().getKey().getKey().equals(key);
    }

    /**
     * An entity with intensity 0 is listed among the affected entities but not actually reached,
     * so it is not tagged.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPotion(PotionSplashEvent event) {
        if (!enabled("potions") || !(event.getPotion().getShooter() instanceof Player aggressor)) return;
        event.getAffectedEntities().stream().filter(Player.class::isInstance).map(Player.class::cast)
            .filter(victim -> event.getIntensity(victim) > 0.0D)
            .forEach(victim -> plugin.combat().tagPair(aggressor, victim));
    }

    /**
     * Tags every affected player each time the cloud applies, with no intensity check. The cloud's
     * source must be a player.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLingering(AreaEffectCloudApplyEvent event) {
        if (!enabled("potions")) return;
        if (event.getEntity().getSource() instanceof Player aggressor) {
            event.getAffectedEntities().stream().filter(Player.class::isInstance).map(Player.class::cast)
                .forEach(victim -> plugin.combat().tagPair(aggressor, victim));
        }
    }

    /**
     * The state is compared by its name. Only a player who is hooked is tagged, paired with the
     * rod holder.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFishing(PlayerFishEvent event) {
        if (enabled("fishing-rods") && event.getState().name().equals("CAUGHT_ENTITY")
            && event.getCaught() instanceof Player victim) {
            plugin.combat().tagPair(event.getPlayer(), victim);
        }
    }

    /**
     * Records an attempted placement rather than a confirmed crystal. This happens on any
     * uncancelled main-hand right click on a block while holding an end crystal, so off-hand
     * placements leave no trace.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCrystalUse(PlayerInteractEvent event) {
        if (!enabled("end-crystals") || event.getHand() != EquipmentSlot.HAND
            || event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null
            || !material(event.getItem(), "end_crystal")) return;
        // The block next to the clicked face is where the crystal would appear. For example,
        // clicking the top of a block at y=64 records y=65.
        Location place = event.getClickedBlock().getRelative(event.getBlockFace()).getLocation();
        crystals.put(event.getPlayer().getUniqueId(), new CrystalTrace(
            place.getWorld().getUID(), place, System.currentTimeMillis()));
    }

    /**
     * HIGHEST lets this cancel before MONITOR handlers see the event. A click in the air arrives
     * cancelled, so cancelled events come here too and only a denied item use is skipped.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPearl(PlayerInteractEvent event) {
        // DENY means the item use was already refused, so the pearl is neither checked nor
        // cancelled again here. Only main-hand right clicks while holding a pearl go on.
        if (event.useItemInHand() == Event.Result.DENY || event.getHand() != EquipmentSlot.HAND || !rightClick(event.getAction())
            || !material(event.getItem(), "ender_pearl")) return;
        Player player = event.getPlayer();
        boolean tagged = plugin.combat().isInCombat(player.getUniqueId());
        // When only-in-combat is on, untagged players skip usePearl entirely. Otherwise every
        // pearl throw goes through it.
        if (!tagged && plugin.getConfig().getBoolean("enderpearl-cooldown.only-in-combat", false)) return;
        // The region check applies only to tagged players and takes precedence: it returns before
        // usePearl is called.
        if (tagged && plugin.worldGuard() != null && plugin.worldGuard().pearlsBlocked(player.getLocation())) {
            event.setCancelled(true);
            plugin.combat().pearlRegionDenied(player);
            return;
        }
        if (!plugin.combat().usePearl(player)) event.setCancelled(true);
    }

    private boolean rightClick(Action action) {
        return action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (!plugin.combat().isInCombat(event.getPlayer().getUniqueId())) return;
        // Removes the leading slash, keeps the first word and strips any namespace. For example,
        // "/Essentials:Fly on" gives "essentials:fly", then "fly".
        String command = event.getMessage().substring(1).trim().split("\\s+", 2)[0].toLowerCase(Locale.ROOT);
        int namespace = command.indexOf(':');
        if (namespace >= 0) command = command.substring(namespace + 1);
        // This copy is needed because command is reassigned, and the lambda below needs an
        // effectively final variable.
        String finalCommand = command;
        // Config entries are lowercased before matching. "*" blocks every command, a trailing "*"
        // is a prefix match ("tp*" blocks "tpa" and "tphere"), and any other entry must equal the
        // name. Matching is against the name with its namespace stripped, so an entry like
        // "essentials:fly" never matches.
        boolean blocked = plugin.getConfig().getStringList("blocked-commands").stream()
            .map(value -> value.toLowerCase(Locale.ROOT)).anyMatch(value -> value.equals("*")
                || (value.endsWith("*") && finalCommand.startsWith(value.substring(0, value.length() - 1)))
                || finalCommand.equals(value));
        if (blocked) {
            event.setCancelled(true);
            plugin.combat().blocked(event.getPlayer(), true, "blocked-command");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFlight(PlayerToggleFlightEvent event) {
        // Only turning flight on is cancelled, and disable-flying defaults to true when the key is
        // missing.
        if (event.isFlying() && plugin.combat().isInCombat(event.getPlayer().getUniqueId())
            && plugin.getConfig().getBoolean("restrictions.disable-flying", true)) {
            event.setCancelled(true); plugin.combat().blocked(event.getPlayer(), false, "blocked-action");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onGlide(EntityToggleGlideEvent event) {
        // Only the start of gliding is cancelled, and disable-elytra defaults to true.
        if (event.isGliding() && event.getEntity() instanceof Player player
            && plugin.combat().isInCombat(player.getUniqueId())
            && plugin.getConfig().getBoolean("restrictions.disable-elytra", true)) {
            event.setCancelled(true); plugin.combat().blocked(player, false, "elytra-denied");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onRiptide(PlayerInteractEvent event) {
        // Like onPearl, this also sees air clicks, which arrive cancelled.
        if (event.useItemInHand() != Event.Result.DENY && event.getHand() == EquipmentSlot.HAND && rightClick(event.getAction()) && event.getPlayer().isInWater()
            && material(event.getItem(), "trident") && plugin.getConfig().getBoolean("restrictions.disable-riptide", true)
            && plugin.combat().isInCombat(event.getPlayer().getUniqueId())) {
            event.setCancelled(true); plugin.combat().blocked(event.getPlayer(), false, "blocked-action");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        // Cancelling the consume event stops the fruit from being eaten.
        if (material(event.getItem(), "chorus_fruit") && plugin.getConfig().getBoolean("restrictions.disable-chorus-fruit", true)
            && plugin.combat().isInCombat(event.getPlayer().getUniqueId())) {
            event.setCancelled(true); plugin.combat().blocked(event.getPlayer(), false, "blocked-action");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventory(InventoryOpenEvent event) {
        if (!(event.getPlayer() instanceof Player player) || !plugin.combat().isInCombat(player.getUniqueId())) return;
        // Inventory types are compared by enum name, so any type whose name contains SHULKER
        // matches. Both of these restrictions default to false.
        String type = event.getInventory().getType().name();
        boolean blocked = (type.equals("ENDER_CHEST") && plugin.getConfig().getBoolean("restrictions.block-ender-chest", false))
            || (type.contains("SHULKER") && plugin.getConfig().getBoolean("restrictions.block-shulker-boxes", false));
        if (blocked) { event.setCancelled(true); plugin.combat().blocked(player, false, "blocked-action"); }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        if (plugin.combat().isInCombat(event.getPlayer().getUniqueId())
            && blocks("blocked-place-blocks", event.getBlockPlaced().getType().getKey().getKey())) {
            event.setCancelled(true); plugin.combat().blocked(event.getPlayer(), false, "blocked-action");
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        if (plugin.combat().isInCombat(event.getPlayer().getUniqueId())
            && blocks("blocked-break-blocks", event.getBlock().getType().getKey().getKey())) {
            event.setCancelled(true); plugin.combat().blocked(event.getPlayer(), false, "blocked-action");
        }
    }

    /**
     * Materials are matched by key path, such as "obsidian", ignoring case, and "*" matches any
     * block. A missing list never blocks anything.
     */
    private boolean blocks(String list, String material) {
        return plugin.getConfig().getStringList("restrictions." + list).stream()
            .anyMatch(value -> value.equalsIgnoreCase("*") || value.equalsIgnoreCase(material));
    }

    /**
     * Without ignoreCancelled, every death reaches the combat manager.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        plugin.combat().onDeath(event.getEntity());
    }

    /**
     * Cancelled kicks are skipped, since the player stays online. Bukkit also fires
     * PlayerQuitEvent after a kick, so onQuit then runs for the same disconnect.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onKick(PlayerKickEvent event) {
        plugin.combat().onQuit(event.getPlayer());
        crystals.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        plugin.combat().onQuit(event.getPlayer());
        crystals.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Stores the world UID for the same-world filter, the location for distance checks, and the
     * epoch-millisecond time for the 15-second expiry.
     */
    private record CrystalTrace(UUID world, Location location, long time) {}
}
