// Stand-in for Bukkit's Action: the right clicks that the stand-in's players make.
package org.bukkit.event.block;

public enum Action { RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK }
