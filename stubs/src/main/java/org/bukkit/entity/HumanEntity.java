// Stand-in for Bukkit's HumanEntity: who opens an inventory.
package org.bukkit.entity;

public interface HumanEntity extends LivingEntity { }
