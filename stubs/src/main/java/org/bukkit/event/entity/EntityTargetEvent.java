// Stand-in for the Bukkit API, which no registry reachable here serves: only what PetProtect calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityTargetEvent extends Event implements Cancellable
{
	private final Entity entity, target;
	private boolean cancelled;

	public EntityTargetEvent(Entity entity, Entity target)
	{
		this.entity = entity;
		this.target = target;
	}

	public Entity getEntity()
	{
		return entity;
	}

	public Entity getTarget()
	{
		return target;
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
