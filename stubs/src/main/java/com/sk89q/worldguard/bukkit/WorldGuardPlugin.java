// Stand-in for the WorldGuard plug-in: it makes WorldGuard ready before the other plug-ins load, and answers `rg define WORLD ID X1 Y1 Z1 X2 Y2 Z2` and `rg flag WORLD ID FLAG allow|deny`.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Locale;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public final class WorldGuardPlugin extends JavaPlugin implements CommandExecutor {
    private final WorldGuard worldGuard = new WorldGuard();

    @Override public void onEnable() { getCommand("rg").setExecutor(this); }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        RegionManager manager = worldGuard.getPlatform().getRegionContainer().get(new World(args[1]));
        if (args[0].equals("define")) {
            // Corners come from the six numbers after the id, whereas WorldGuard's own define uses
            // the player's WorldEdit selection; argument counts are not checked first.
            manager.addRegion(new ProtectedRegion(args[2], at(args, 3), at(args, 6))); sender.sendMessage(Component.text("Region " + args[2] + " defined"));
        } else if (args[0].equals("flag") && worldGuard.getFlagRegistry().get(args[3]) instanceof StateFlag flag) {
            manager.getRegion(args[2]).setFlag(flag, StateFlag.State.valueOf(args[4].toUpperCase(Locale.ROOT))); sender.sendMessage(Component.text("Flag " + args[3] + " of " + args[2] + " set to " + args[4]));
        } else sender.sendMessage(Component.text("Usage: rg define WORLD ID X1 Y1 Z1 X2 Y2 Z2, rg flag WORLD ID FLAG allow|deny"));
        return true;
    }

    private static BlockVector3 at(String[] args, int from) { return BlockVector3.at(Integer.parseInt(args[from]), Integer.parseInt(args[from + 1]), Integer.parseInt(args[from + 2])); }
}
