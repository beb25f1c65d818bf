// Stand-in for a Minecraft living entity: its custom name and whether that name shows.
package standin;

import org.bukkit.entity.LivingEntity;

public class StandInEntity implements LivingEntity
{
	private String customName;
	private boolean customNameVisible;

	public void setCustomName(String name)
	{
		customName = name;
	}

	public String getCustomName()
	{
		return customName;
	}

	public void setCustomNameVisible(boolean visible)
	{
		customNameVisible = visible;
	}

	public boolean isCustomNameVisible()
	{
		return customNameVisible;
	}
}
