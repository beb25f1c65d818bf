// Stand-in for a Minecraft wolf.
package standin;

import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Wolf;

public class StandInWolf extends StandInPet implements Wolf
{
	public StandInWolf(AnimalTamer owner)
	{
		super(owner);
	}
}
