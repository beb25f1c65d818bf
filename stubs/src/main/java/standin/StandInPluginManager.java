// Stand-in for a Bukkit server's plug-in manager: it delivers each event to the @EventHandler
// methods that take it, lower priority first, then by method name so that runs repeat.
package standin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * Delivers events much as Bukkit does, but unlike Bukkit, handlers marked ignoreCancelled still
 * get cancelled events, and a handler's exception stops delivery and reaches the caller instead of
 * being logged.
 */
public class StandInPluginManager implements PluginManager
{
	// One @EventHandler method of a registered listener
	private static class Handler
	{
		final Listener listener;
		final Method method;
		final EventHandler annotation;

		Handler(Listener listener, Method method, EventHandler annotation)
		{
			this.listener = listener;
			this.method = method;
			this.annotation = annotation;
		}
	}

	private final List<Handler> handlers = new ArrayList<Handler>();

	public void registerEvents(Listener listener, Plugin plugin)
	{
		for (Method method : listener.getClass().getMethods())
		{
			EventHandler annotation = method.getAnnotation(EventHandler.class);
			Class<?>[] parameters = method.getParameterTypes();
			if (annotation != null && parameters.length == 1 && Event.class.isAssignableFrom(parameters[0]))
				handlers.add(new Handler(listener, method, annotation));
		}
		Collections.sort(handlers, new Comparator<Handler>()
		{
			public int compare(Handler a, Handler b)
			{
				int byPriority = a.annotation.priority().compareTo(b.annotation.priority());
				return byPriority != 0 ? byPriority : a.method.getName().compareTo(b.method.getName());
			}
		});
	}

	public void callEvent(Event event)
	{
		for (Handler handler : handlers)
		{
			if (handler.method.getParameterTypes()[0].isInstance(event))
			{
				try
				{
					handler.method.invoke(handler.listener, event);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		}
	}
}
