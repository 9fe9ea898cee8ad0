// Stand-in for WorldGuard's FlagRegistry: flags by name, each name once.
package com.sk89q.worldguard.protection.flags.registry;

import com.sk89q.worldguard.protection.flags.Flag;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FlagRegistry {
    private final Map<String, Flag<?>> flags = new ConcurrentHashMap<>();
    /**
     * Late registration works here; WorldGuard throws IllegalStateException once enabled.
     */
    public void register(Flag<?> flag) { if (flags.putIfAbsent(flag.getName().toLowerCase(Locale.ROOT), flag) != null) throw new FlagConflictException("A flag already exists by the name " + flag.getName()); }
    public Flag<?> get(String name) { return flags.get(name.toLowerCase(Locale.ROOT)); }
}
