// Stand-in for the Bukkit API, which no registry reachable here serves: only what PetProtect calls.
package org.bukkit;

import java.util.Collection;

public interface World
{
	<T> Collection<T> getEntitiesByClass(Class<T> type);
}
