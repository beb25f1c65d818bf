// Stand-in for an online Minecraft player: name, granted permissions, sneaking, the item in hand,
// and the messages sent to it.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class StandInPlayer extends StandInEntity implements Player
{
	private final String name;
	private final Set<String> permissions;
	private final List<String> messages = new ArrayList<String>();
	private boolean sneaking;
	private ItemStack itemInHand;

	StandInPlayer(String name, String... permissions)
	{
		this.name = name;
		this.permissions = new HashSet<String>(Arrays.asList(permissions));
	}

	public String getName()
	{
		return name;
	}

	public boolean isOnline()
	{
		return true;
	}

	public Player getPlayer()
	{
		return this;
	}

	// Only the permissions granted when the player joined
	public boolean hasPermission(String permission)
	{
		// Unlike Bukkit, ops and plugin.yml permission defaults grant nothing here.
		return permissions.contains(permission);
	}

	public boolean isSneaking()
	{
		return sneaking;
	}

	public void setSneaking(boolean sneaking)
	{
		this.sneaking = sneaking;
	}

	public ItemStack getItemInHand()
	{
		return itemInHand;
	}

	public void setItemInHand(ItemStack item)
	{
		itemInHand = item;
	}

	public void sendMessage(String message)
	{
		messages.add(message);
	}

	public List<String> getMessages()
	{
		return messages;
	}
}
