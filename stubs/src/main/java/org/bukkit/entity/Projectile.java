// Stand-in for the Bukkit API, which no registry reachable here serves: only what PetProtect calls.
package org.bukkit.entity;

public interface Projectile extends Entity
{
	// The entity that shot it, or null
	LivingEntity getShooter();
}
