// Stand-in for the Bukkit API, which no registry reachable here serves: only what PetProtect calls.
package org.bukkit.event.entity;

import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityTameEvent extends Event implements Cancellable
{
	private final LivingEntity entity;
	private final AnimalTamer owner;
	private boolean cancelled;

	public EntityTameEvent(LivingEntity entity, AnimalTamer owner)
	{
		this.entity = entity;
		this.owner = owner;
	}

	public LivingEntity getEntity()
	{
		return entity;
	}

	public AnimalTamer getOwner()
	{
		return owner;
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
