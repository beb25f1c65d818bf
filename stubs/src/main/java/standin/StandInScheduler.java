// Stand-in for a Bukkit server's scheduler: a task runs once the server has ticked its delay.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInScheduler implements BukkitScheduler
{
	// A task and the tick at which it is due
	private static class Task
	{
		final Runnable runnable;
		final long dueTick;

		Task(Runnable runnable, long dueTick)
		{
			this.runnable = runnable;
			this.dueTick = dueTick;
		}
	}

	private final List<Task> tasks = new ArrayList<Task>();
	private long currentTick = 0;
	private int lastId = 0;

	/**
	 * Ignores the plug-in; Bukkit refuses tasks from disabled plug-ins.
	 */
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay)
	{
		tasks.add(new Task(task, currentTick + delay));
		return ++lastId;
	}

	// Runs the tasks that are due, in the order they were scheduled
	void tick()
	{
		currentTick++;
		for (Task task : new ArrayList<Task>(tasks))
		{
			if (task.dueTick <= currentTick)
			{
				tasks.remove(task);
				task.runnable.run();
			}
		}
	}
}
