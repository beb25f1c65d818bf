// Stand-in for the Bukkit API, which no registry reachable here serves: only what PetProtect calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler
{
	// Runs the task once, after the given number of server ticks; answers the task's id
	int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);
}
