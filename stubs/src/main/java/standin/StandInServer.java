// Stand-in for a Minecraft server running Bukkit, which can't be had here: it loads the plug-in
// that plugin.yml names, delivers events to it, runs its scheduled tasks and keeps the players
// and worlds that a test or the example makes.
package standin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server
{
	private final StandInPluginManager pluginManager = new StandInPluginManager();
	private final StandInScheduler scheduler = new StandInScheduler();
	private final List<World> worlds = new ArrayList<World>();
	private final Map<String, Player> players = new HashMap<String, Player>(); // Online players by lower-case name
	private final ConsoleCommandSender console = new ConsoleCommandSender()
	{
		public void sendMessage(String message)
		{
			System.out.println(message);
		}
	};
	private JavaPlugin plugin;

	public StandInServer()
	{
		Bukkit.setServer(this);
	}

	// Loads the plug-in that plugin.yml on the class path names, and enables it
	public void start() throws Exception
	{
		Map<?, ?> yml;
		InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml");
		try
		{
			yml = (Map<?, ?>)new Yaml().load(in);
		}
		finally
		{
			in.close();
		}
		// A missing key becomes the text "null" here, where Bukkit rejects the plugin.yml.
		PluginDescriptionFile description = new PluginDescriptionFile(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")), String.valueOf(yml.get("main")));
		plugin = (JavaPlugin)Class.forName(description.getMain()).newInstance();
		plugin.initialize(this, description);
		plugin.onEnable();
	}

	public void stop()
	{
		plugin.onDisable();
	}

	// One server tick, which runs the tasks that are due
	public void tick()
	{
		scheduler.tick();
	}

	public StandInPlayer join(String name, String... permissions)
	{
		StandInPlayer player = new StandInPlayer(name, permissions);
		players.put(name.toLowerCase(), player);
		return player;
	}

	public StandInWorld addWorld()
	{
		StandInWorld world = new StandInWorld();
		worlds.add(world);
		return world;
	}

	public StandInPluginManager getPluginManager()
	{
		return pluginManager;
	}

	public ConsoleCommandSender getConsoleSender()
	{
		return console;
	}

	// The online player of that name, else a player who is offline
	public OfflinePlayer getOfflinePlayer(final String name)
	{
		Player online = players.get(name.toLowerCase());
		if (online != null)
			return online;
		return new OfflinePlayer()
		{
			public String getName()
			{
				return name;
			}

			public boolean isOnline()
			{
				return false;
			}

			public Player getPlayer()
			{
				return null;
			}
		};
	}

	public List<World> getWorlds()
	{
		// Gives the live list, where a Bukkit server returns a copy.
		return worlds;
	}

	public StandInScheduler getScheduler()
	{
		return scheduler;
	}
}
