// Stand-in for Bukkit's LivingEntity: what potions and clouds affect.
package org.bukkit.entity;

public interface LivingEntity { }
