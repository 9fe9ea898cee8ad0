package com.qualetix.libs.com.cryptomorin.xseries.reflection.minecraft;

/**
 * Represents the naming mapping system that's
 * used in a Minecraft environment such as Bukkit or Spigot.
 */
public enum MinecraftMapping {
    /**
     * Declaration order fixes each constant's ordinal, so reordering changes ordinal().
     */
    MOJANG,
    OBFUSCATED,
    SPIGOT
}
