// Stand-in for Bukkit's Material: the items and blocks that the stand-in's players hold, wear, place and break.
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum Material {
    AIR, STONE, DIRT, OBSIDIAN, COBWEB, TNT, ENDER_CHEST, SHULKER_BOX, ENDER_PEARL, END_CRYSTAL, BOW, CROSSBOW, ARROW, TRIDENT, FISHING_ROD,
    SPLASH_POTION, CHORUS_FRUIT, GOLDEN_APPLE, DIAMOND_SWORD, DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS, ELYTRA;
    // XSeries reads this map by reflection.
    private static final Map<String, Material> BY_NAME = new HashMap<>();
    static { for (Material material : values()) BY_NAME.put(material.name(), material); }
    public static Material getMaterial(String name) { return BY_NAME.get(name); }
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
    public boolean isAir() { return this == AIR; }
}
