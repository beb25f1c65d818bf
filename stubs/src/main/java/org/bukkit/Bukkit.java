// Stand-in for the Bukkit API, which no registry reachable here serves: only what PetProtect calls.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit
{
	private static Server server;

	// Called by the server that runs the plug-ins
	public static void setServer(Server server)
	{
		// Unlike Bukkit, which throws once a server is set, this stub replaces it.
		Bukkit.server = server;
	}

	public static BukkitScheduler getScheduler()
	{
		return server.getScheduler();
	}
}
