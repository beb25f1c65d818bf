// Stand-in for a Minecraft horse, with its inventory.
package standin;

import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Horse;
import org.bukkit.inventory.HorseInventory;
import org.bukkit.inventory.InventoryHolder;

public class StandInHorse extends StandInPet implements Horse
{
	/**
	 * Has no saddle or armour slots, unlike Bukkit's HorseInventory.
	 */
	private final HorseInventory inventory = new HorseInventory()
	{
		public InventoryHolder getHolder()
		{
			return StandInHorse.this;
		}
	};

	public StandInHorse(AnimalTamer owner)
	{
		super(owner);
	}

	public HorseInventory getInventory()
	{
		return inventory;
	}
}
