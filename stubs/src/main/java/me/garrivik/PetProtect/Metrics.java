// Stand-in for MCStats' plug-in statistics class, which no registry here serves: it sends nothing,
// as its statistics server cannot be reached.
package me.garrivik.PetProtect;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics
{
	public Metrics(Plugin plugin) throws IOException
	{
	}

	// Starts no statistics; answers that none were started
	public boolean start()
	{
		return false;
	}
}
