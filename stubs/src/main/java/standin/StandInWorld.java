// Stand-in for a Minecraft world: the entities a test or the example puts in it.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.World;
import org.bukkit.entity.Entity;

public class StandInWorld implements World
{
	private final List<Entity> entities = new ArrayList<Entity>();

	public void add(Entity entity)
	{
		entities.add(entity);
	}

	public <T> Collection<T> getEntitiesByClass(Class<T> type)
	{
		List<T> result = new ArrayList<T>();
		for (Entity entity : entities)
		{
			if (type.isInstance(entity))
				result.add(type.cast(entity));
		}
		return result;
	}
}
