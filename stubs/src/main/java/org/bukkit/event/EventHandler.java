// Stand-in for the Bukkit API, which no registry reachable here serves: only what PetProtect calls.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Marks a listener's method that the server calls with each event of its parameter's type
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler
{
	/**
	 * Bukkit's annotation also has ignoreCancelled; this stub lacks it.
	 */
	EventPriority priority() default EventPriority.NORMAL;
}
