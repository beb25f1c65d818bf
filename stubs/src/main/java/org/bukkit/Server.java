// Stand-in for the Bukkit API, which no registry reachable here serves: only what PetProtect calls.
package org.bukkit;

import java.util.List;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server
{
	PluginManager getPluginManager();

	ConsoleCommandSender getConsoleSender();

	OfflinePlayer getOfflinePlayer(String name);

	List<World> getWorlds();

	BukkitScheduler getScheduler();
}
