// Stand-in for the Bukkit API, which no registry reachable here serves: only what PetProtect calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityDamageEvent extends Event implements Cancellable
{
	public enum DamageCause
	{
		ENTITY_ATTACK, SUFFOCATION, FALL, DROWNING, VOID, SUICIDE, STARVATION
	}

	private final Entity entity;
	private final DamageCause cause;
	private boolean cancelled;

	/**
	 * Takes no damage amount, unlike Bukkit's constructors, which also take the damage dealt.
	 */
	public EntityDamageEvent(Entity entity, DamageCause cause)
	{
		this.entity = entity;
		this.cause = cause;
	}

	public Entity getEntity()
	{
		return entity;
	}

	public DamageCause getCause()
	{
		return cause;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public void setCancelled(boolean cancel)
	{
		cancelled = cancel;
	}
}
