// Stand-in for WorldGuard's entry point: the flag registry and the platform, made anew by each WorldGuard plug-in.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

public final class WorldGuard {
    private static WorldGuard instance;
    private final FlagRegistry flagRegistry = new FlagRegistry(); private final WorldGuardPlatform platform = new WorldGuardPlatform();
    public WorldGuard() { instance = this; }
    public static WorldGuard getInstance() { return instance; }
    public FlagRegistry getFlagRegistry() { return flagRegistry; }
    public WorldGuardPlatform getPlatform() { return platform; }
}
