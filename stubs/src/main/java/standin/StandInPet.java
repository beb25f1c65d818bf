// Stand-in for a Minecraft animal that can be tamed: tamed when it has an owner; wolves and
// cats can sit.
package standin;

import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Tameable;

public class StandInPet extends StandInEntity implements Tameable
{
	private final AnimalTamer owner;
	private boolean sitting;

	// An owner of null gives an untamed animal
	public StandInPet(AnimalTamer owner)
	{
		this.owner = owner;
	}

	public boolean isTamed()
	{
		return owner != null;
	}

	public AnimalTamer getOwner()
	{
		return owner;
	}

	public boolean isSitting()
	{
		return sitting;
	}

	public void setSitting(boolean sitting)
	{
		this.sitting = sitting;
	}
}
