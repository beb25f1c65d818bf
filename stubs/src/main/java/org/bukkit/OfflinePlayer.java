// Stand-in for the Bukkit API, which no registry reachable here serves: only what PetProtect calls.
package org.bukkit;

import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Player;

public interface OfflinePlayer extends AnimalTamer
{
	boolean isOnline();

	// The online player, or null while offline
	Player getPlayer();
}
