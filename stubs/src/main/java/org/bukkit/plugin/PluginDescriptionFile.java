// Stand-in for the Bukkit API, which no registry reachable here serves: only what PetProtect calls.
package org.bukkit.plugin;

// What plugin.yml says of a plug-in
public final class PluginDescriptionFile
{
	private final String name, version, main;

	public PluginDescriptionFile(String name, String version, String main)
	{
		this.name = name;
		this.version = version;
		this.main = main;
	}

	public String getName()
	{
		return name;
	}

	public String getVersion()
	{
		return version;
	}

	public String getMain()
	{
		return main;
	}
}
