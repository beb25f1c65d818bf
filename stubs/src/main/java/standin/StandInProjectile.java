// Stand-in for a Minecraft projectile, such as an arrow, and who shot it.
package standin;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;

public class StandInProjectile implements Projectile
{
	private final LivingEntity shooter;

	public StandInProjectile(LivingEntity shooter)
	{
		this.shooter = shooter;
	}

	public LivingEntity getShooter()
	{
		return shooter;
	}
}
