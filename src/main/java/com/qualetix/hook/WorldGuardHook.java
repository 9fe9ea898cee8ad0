/*
 * Gates combat tagging and ender pearl use by the WorldGuard regions at a location. registerFlag
 * adds a qualetix-tag state flag to WorldGuard's registry and keeps it in a static field shared by
 * all hook instances. canTag consults that flag first and then a configured whitelist or blacklist
 * of region ids, while pearlsBlocked uses only the list filter. With worldguard.enabled false, or
 * no region data for the location, tagging is allowed and pearls are not blocked.
 */
package com.qualetix.hook;

import com.qualetix.QualeTixPlugin;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.List;
import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

public final class WorldGuardHook {
    /**
     * Stays null if registration failed or the existing flag has another type; canTag then skips
     * the flag check.
     */
    private static StateFlag tagFlag;
    private final QualeTixPlugin plugin;

    public WorldGuardHook(QualeTixPlugin plugin) { this.plugin = plugin; }

    /**
     * Static and takes a plain JavaPlugin so it can run before any hook instance exists;
     * WorldGuard accepts new flags only before it finishes enabling.
     */
    public static void registerFlag(JavaPlugin plugin) {
        // The outer catch takes Throwable so an absent or incompatible WorldGuard only logs a
        // warning instead of stopping plugin startup.
        try {
            FlagRegistry registry = WorldGuard.getInstance().getFlagRegistry();
            // On a name conflict the already registered flag is reused when it is a StateFlag.
            try { tagFlag = new StateFlag("qualetix-tag", true); registry.register(tagFlag); }
            catch (FlagConflictException ex) { if (registry.get("qualetix-tag") instanceof StateFlag flag) tagFlag = flag; else plugin.getLogger().warning("WorldGuard qualetix-tag exists with an incompatible type."); }
        } catch (Throwable ex) { plugin.getLogger().warning("Could not register WorldGuard flag: " + ex.getMessage()); }
    }

    public boolean canTag(Location location) {
        if (!plugin.getConfig().getBoolean("worldguard.enabled", true)) return true;
        ApplicableRegionSet regions = regions(location);
        if (regions == null) return true;
        if (tagFlag != null) {
            // An explicit DENY or ALLOW on the regions decides the result outright; an unset flag
            // falls through to the tag-regions filter.
            var state = regions.queryValue(null, tagFlag);
            if (state == StateFlag.State.DENY) return false;
            if (state == StateFlag.State.ALLOW) return true;
        }
        return matches(regions, "worldguard.tag-regions");
    }

    public boolean pearlsBlocked(Location location) {
        if (!plugin.getConfig().getBoolean("worldguard.enabled", true)) return false;
        String base = "worldguard.enderpearl-regions";
        // With mode DISABLED pearls are never blocked and no region lookup is done.
        if (plugin.getConfig().getString(base + ".mode", "DISABLED").toUpperCase(Locale.ROOT).equals("DISABLED")) return false;
        ApplicableRegionSet regions = regions(location);
        // Blocked when the location fails the filter: with WHITELIST [spawn] a pearl is blocked
        // everywhere except spawn, and with BLACKLIST [arena] only inside arena.
        return regions != null && !matches(regions, base);
    }

    private ApplicableRegionSet regions(Location location) {
        if (location == null || location.getWorld() == null) return null;
        var manager = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(location.getWorld()));
        // Regions are queried at the block containing the location.
        return manager == null ? null : manager.getApplicableRegions(BlockVector3.at(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
    }

    // Whether the region set passes the configured WHITELIST/BLACKLIST filter; DISABLED and unknown modes pass.
    private boolean matches(ApplicableRegionSet regions, String base) {
        String mode = plugin.getConfig().getString(base + ".mode", "DISABLED").toUpperCase(Locale.ROOT);
        if (mode.equals("DISABLED")) return true;
        // Ids are compared lowercased, so Spawn in the config matches a region named spawn.
        List<String> configured = plugin.getConfig().getStringList(base + ".regions").stream().map(value -> value.toLowerCase(Locale.ROOT)).toList();
        boolean inConfigured = false;
        for (ProtectedRegion region : regions) if (configured.contains(region.getId().toLowerCase(Locale.ROOT))) { inConfigured = true; break; }
        if (mode.equals("WHITELIST")) return inConfigured;
        // Reached for BLACKLIST and unknown modes: BLACKLIST passes only outside the listed
        // regions, and any other mode passes.
        return !mode.equals("BLACKLIST") || !inConfigured;
    }
}
