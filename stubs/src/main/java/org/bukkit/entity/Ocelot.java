// Stand-in for the Bukkit API, which no registry reachable here serves: only what PetProtect calls.
package org.bukkit.entity;

public interface Ocelot extends LivingEntity, Tameable
{
	boolean isSitting();

	void setSitting(boolean sitting);
}
