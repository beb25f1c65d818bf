// Stand-in for the Bukkit API, which no registry reachable here serves: only what PetProtect calls.
package org.bukkit.event;

// Listeners of a lower priority are called first
public enum EventPriority
{
	NORMAL, HIGH
}
