// Stand-in for Bukkit's EntityType: the kinds of entity that the stand-in's fights use.
package org.bukkit.entity;

import java.util.Locale;

import org.bukkit.NamespacedKey;

public enum EntityType {
    PLAYER, ARROW, TRIDENT, WIND_CHARGE, POTION, TNT, END_CRYSTAL, AREA_EFFECT_CLOUD;
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
}
