// Stand-in for a Minecraft ocelot.
package standin;

import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Ocelot;

public class StandInOcelot extends StandInPet implements Ocelot
{
	public StandInOcelot(AnimalTamer owner)
	{
		super(owner);
	}
}
