package me.garrivik.PetProtect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Horse;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Ocelot;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Vehicle;
import org.bukkit.entity.Wolf;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.inventory.HorseInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class PetProtect extends JavaPlugin implements Listener {
	// Here we initialize some globals that we only want to have one of. So we can access them from any function.
	boolean cancelNext = false; // Used for left click dmg events, we set this to true on the event and back to false when onEntityDamage gets the same event
	/**
	 * Queue shared by scheduleResit and resit. Every entry added here has exactly one delayed task
	 * that will remove it.
	 */
	ArrayList<Entity> to_resit_entities = new ArrayList<Entity>(); // A list for entities that must be scheduled for re-sit
	
	PetProtect plugin = this;
	final Logger logger = Logger.getLogger("Minecraft"); // For logging, not used at the moment
	// Here we define some globals that contain the configuration values
	HashSet<DamageCause> preventedWolfCauses, preventedCatCauses, preventedHorseCauses;
	// Here we define a path for the configuration file
	String configurationFilePath = "plugins/PetProtect/configuration.txt";
	// Here we define a path for the folder with which the plugin resides
	String folderPath = "plugins/PetProtect";
	// Here we define a bunch of Strings that may be used for messages
	String locale_cancelled_wolf_harm_self, locale_cancelled_wolf_harm_other, locale_someone_harmed_wolf, locale_cancelled_wolf_dye_self, locale_cancelled_wolf_dye_other,
			locale_cancelled_cat_harm_self, locale_cancelled_cat_harm_other, locale_someone_harmed_cat, locale_cancelled_horse_harm_self, locale_cancelled_horse_harm_other,
			locale_cancelled_horse_ride_other, locale_cancelled_horse_open_inventory_other, locale_someone_harmed_horse;
	// These variables are used for giving pets special names
	boolean config_pet_display_names;
	String locale_custom_named_wolf, locale_custom_named_cat, locale_custom_named_horse;
	
	private Metrics metrics = null;

	// This method is called when the plugin is enabled
    public void onEnable() 
    {
        // A failure to start metrics is ignored, and enabling goes on.
        try {
        	metrics = new Metrics(this);
            metrics.start();
        } 
        catch (IOException e) 
        {
        	// Metrics could not be started, the plugin works without it
        }

    	// Register all events
    	log("Registering events...");
        getServer().getPluginManager().registerEvents(this, this);
        
        // The folder must exist before loadConfiguration. saveConfiguration writes the file inside
        // it, and FileOutputStream cannot create missing parent folders.
        log("Confirmining folders...");
        // Create the folder where the plugin stores its files if that folder does not exist yet
        createDirectory(folderPath);
        
        // Load or create the configuration file
        log("Loading configuration...");
        // Must run before the naming pass below, which reads config_pet_display_names and the name
        // templates set here.
        loadConfiguration();
        
        // Print out the plugin name
        log(getDescription().getName() + " " + getDescription().getVersion() + " enabled!");
        log("Made by " + ChatColor.GREEN + "PetDev" + ChatColor.RESET + " :)");
        
        // Set all display names of wolves, cats and horses
        if (config_pet_display_names)
        	setAllDisplayNamesOfPets();
    }
    
    // This method is called when the plugin is disabled
    public void onDisable()
    {
    	log(getDescription().getName() + " " + getDescription().getVersion() + " disabled.");
    	log("Made by " + ChatColor.GREEN + "PetDev" + ChatColor.RESET + " :)");
    }
    
    // Logs the given msg to the console, used for messages when starting or stopping the plugin
    void log(String msg)
    {
    	// Every console line gets this prefix, including coloured error lines.
    	getServer().getConsoleSender().sendMessage("[PP] " + msg);
    }
    
    // This method is called when an entity is tamed
    @EventHandler(priority = EventPriority.HIGH) // High priority so other plugins that deny the event, will take effect before our plugin does anything
	public void onEntityTame(EntityTameEvent event)
    {
    	// HIGH priority runs after LOW and NORMAL listeners, so a cancellation they make is seen
    	// here and respected.
    	if (event.isCancelled()) return; // If any other plugin has cancelled the event, we respect that and do not proceed
    	// With names switched off, taming leaves the entity's name unchanged.
    	if (!config_pet_display_names) return; // If the configuration disables the display names for pets then we also stop here
    	LivingEntity entity = event.getEntity(); // We get the entity that was tamed
    	AnimalTamer t = event.getOwner(); // And we get the owner
    	// An owner that is not a Player gets no name tag.
    	if (t instanceof Player) // We only continue if the owner really is a player
    	{
    		if (entity instanceof Wolf && !locale_custom_named_wolf.contains("@")) // If it is a wolf, and its name is not switched off
    		{
    			entity.setCustomName(getLocale(locale_custom_named_wolf, "%p", t.getName())); // We give the wolf a nice nametag
    			entity.setCustomNameVisible(true);
    		}
    		else if (entity instanceof Ocelot && !locale_custom_named_cat.contains("@")) // If it is a cat, and its name is not switched off
    		{
    			entity.setCustomName(getLocale(locale_custom_named_cat, "%p", t.getName())); // We give the cat a nice nametag
    			entity.setCustomNameVisible(true);
    		}
    		else if (entity instanceof Horse && !locale_custom_named_horse.contains("@")) // If it is a horse, and its name is not switched off
    		{
    			entity.setCustomName(getLocale(locale_custom_named_horse, "%p", t.getName())); // We give the horse a nice nametag
    			entity.setCustomNameVisible(true);
    		}
    	}
    }
    
 // This method is called when a player enters a vehicle
    @EventHandler(priority = EventPriority.HIGH)
	public void onVehicleEnter(VehicleEnterEvent event)
    {
    	if (event.isCancelled()) return;
    	Entity e = event.getEntered();
    	if (e instanceof Player)
    	{
    		Player p = (Player)e;
    		Vehicle v = event.getVehicle();
    		if (v instanceof Horse)
    		{
    			Horse h = (Horse)v;
    			// Untamed horses have no owner to protect, so anyone may ride them.
    			if (!h.isTamed()) return; // Not tamed
    			AnimalTamer t = h.getOwner();
        		// Ownership is decided by comparing names without regard to case, not by object
        		// identity.
        		if (!t.getName().equalsIgnoreCase(p.getName()))
        		{
        			if (!p.hasPermission("petprotect.ride.horse.other"))
            		{
            			// Can't ride other horse
            			sendLocale(p, locale_cancelled_horse_ride_other, "%p", t.getName());
            			event.setCancelled(true);
            		}
        		}
    		}
    	}
    }
    
    // We listen to PlayerInteractEntityEvent for: right-click protection on horses, right-click dye prevention on wolves
    @EventHandler(priority = EventPriority.HIGH)
	public void onPlayerInteractEntity(PlayerInteractEntityEvent event)
    {
    	if (event.isCancelled()) return;
    	Player p = event.getPlayer();
    	Entity e = event.getRightClicked();
    	if (e instanceof Horse)
    	{
    		if (!p.isSneaking()) return;
    		Horse h = (Horse)e;
    		if (!h.isTamed()) return;
    		AnimalTamer t = h.getOwner();
    		// Sneak plus right-click on a horse opens its inventory, which is why only sneaking
    		// clicks are checked here. Non-sneaking clicks return early at the test above.
    		if (t.getName().equalsIgnoreCase(p.getName())) return; // Because shift+rightclicking on a horse you own will open the inventory, we must allow that if you own the horse
    		else if (p.hasPermission("petprotect.open.inventory.horse.other")) return; // You do have permission to open the inventory of a horse that is not yours
    		sendLocale(p, locale_cancelled_horse_open_inventory_other, "%p", t.getName()); // You are cancelled from opening the inventory of a horse that is not yours
			event.setCancelled(true);
    	}
    	else if (e instanceof Wolf)
    	{
    		Wolf w = (Wolf)e;
    		if (!w.isTamed()) return;
    		AnimalTamer t = w.getOwner();
    		// Owner match by name without regard to case. The other-owner branch needs
    		// petprotect.dye.wolf.other, the own-wolf branch petprotect.dye.wolf.own.
    		if (!t.getName().equalsIgnoreCase(p.getName()))
    		{
    			ItemStack hand = p.getItemInHand();
    			// All dye colours share the INK_SACK material, so this covers every dye colour.
    			if (hand != null && hand.getType() == Material.INK_SACK)
    			{
    				if (!p.hasPermission("petprotect.dye.wolf.other"))
    				{
    					// Can't dye wolf
    					sendLocale(p, locale_cancelled_wolf_dye_other, "%p", t.getName());
    					event.setCancelled(true);
    				}
    			}
    		}
    		else
    		{
    			ItemStack hand = p.getItemInHand();
    			if (hand != null && hand.getType() == Material.INK_SACK)
    			{
    				if (!p.hasPermission("petprotect.dye.wolf.own"))
    				{
    					// Can't dye wolf
    					sendLocale(p, locale_cancelled_wolf_dye_self, "%p", t.getName());
    					event.setCancelled(true);
    				}
    			}
    		}
    	}
    }
    
    // Right-click horse inventory protection
    @EventHandler(priority = EventPriority.HIGH)
	public void onInventoryOpen(InventoryOpenEvent event)
    {
    	if (event.isCancelled()) return;
    	Inventory inv = event.getInventory();
    	if (inv instanceof HorseInventory)
    	{
    		HumanEntity h = event.getPlayer();
    		if (h instanceof Player)
    		{
    			System.out.println("pl!");
    			Player p = (Player)h;
    			InventoryHolder holder = inv.getHolder();
    			// The holder is checked before the cast, so a horse inventory held by anything
    			// other than a Horse is left alone.
    			if (holder instanceof Horse)
    			{
    				Horse horse = (Horse)holder;
    				if (!horse.isTamed()) return;
    				AnimalTamer t = horse.getOwner();
    				// Same name-based ownership rule as in onVehicleEnter and
    				// onPlayerInteractEntity.
    				if (t.getName().equalsIgnoreCase(p.getName())) return; // You want to open your own horses's inventory
    				if (p.hasPermission("petprotect.open.inventory.horse.other")) return; // You do have permission to open the inventory of a horse that is not yours
    				sendLocale(p, locale_cancelled_horse_open_inventory_other, "%p", t.getName()); // You are cancelled from opening the inventory of a horse that is not yours
    				event.setCancelled(true);
    			}
    		}
    	}
    }
        
    // This method is called when an entity receives damage, some settings may be cancelled because of this
    @EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event)
    {
    	if (event.isCancelled()) return; // If another plugin has cancelled the event, we respect that and do not proceed
    	// Now two cases come into play: the damage is done by a Player, or the damage is not.
    	
    	// First, we define two Entities which represent the damager (the entity that causes the damage) and the damaged (the entity that receives the damage)
    	Entity damager = event.getDamager(), damaged = event.getEntity();
    	// Only four kinds of damager are handled: players, projectiles shot by players, tamed
    	// wolves and tamed horses. Damage from anything else passes untouched.
    	if (damager instanceof Player) // Then, if the damager is a player and the damaged is a pet, we can take action
    	{
    		Player damagerPlayer = (Player)damager;
			if (damaged instanceof Wolf) // For safety, not just cast it without checking
			{
				Wolf damagedWolf = (Wolf)damaged;
				// Untamed pets are left alone. This return also skips the cancelNext update at the
				// end of the method.
				if (!damagedWolf.isTamed()) return; // If the wolf is not even tamed, then we want to cancel any further action here
				// But otherwise...
				// We first get the name of the wolf owner
				String ownerName = damagedWolf.getOwner().getName();
				// And through that name we can get the OfflinePlayer of it
				OfflinePlayer offlineOwner = getServer().getOfflinePlayer(ownerName);
				// But we actually want an online player
				if (offlineOwner.isOnline()) // If he is online
				{
					// Then we can get him
					Player owner= offlineOwner.getPlayer();
					// We can check if the one that damages the wolf, is really the owner
					if (owner == damagerPlayer)
					{
						// The player is allowed to damage his own wolf, but he might not have permission to do so
						if (!damagerPlayer.hasPermission("petprotect.harm.wolf.own"))
						{
							// We cancel the damage because the player requires permission to do so
							event.setCancelled(true);
							// We send some nice message to the player to inform him that he can't do that :)
							sendLocale(damagerPlayer, locale_cancelled_wolf_harm_self);
						}
					}
					else // Now, this is someone else (maybe a mod or an admin?)
					{
						// We check if it is a person who has permission to damage wolves of others
						if (!damagerPlayer.hasPermission("petprotect.harm.wolf.other"))
						{
							// We cancel the damage because the player requires permission to do so
							event.setCancelled(true);
							// We inform the player that he can't damage other wolves
							sendLocale(damagerPlayer, locale_cancelled_wolf_harm_other, "%p", owner.getName());
							// The owner is only told about the attempt when online. The
							// offline-owner branch below only messages the attacker, because an
							// offline owner cannot be the online damager.
							sendLocale(owner, locale_someone_harmed_wolf, "%p", damagerPlayer.getName());
						}
					}
				}
				else // We are not allowed to damage his wolf
				{
					// We check if it is a person who has permission to damage wolves of others
					if (!damagerPlayer.hasPermission("petprotect.harm.wolf.other"))
					{
						// We cancel the damage because the player requires permission to do so
						event.setCancelled(true);
						// We inform the player that he can't damage other wolves
						sendLocale(damagerPlayer, locale_cancelled_wolf_harm_other, "%p", ownerName);
					}					
				}
			}
			else if (damaged instanceof Ocelot) // For safety, not just cast it without checking
			{
				Ocelot damagedOcelot = (Ocelot)damaged;
				if (!damagedOcelot.isTamed()) return; // If the ocelot is not even tamed, then we want to cancel any further action here
				// But otherwise...
				// We first get the name of the ocelot owner
				String ownerName = damagedOcelot.getOwner().getName();
				// And through that name we can get the OfflinePlayer of it
				OfflinePlayer offlineOwner = getServer().getOfflinePlayer(ownerName);
				// But we actually want an online player
				if (offlineOwner.isOnline()) // If he is online
				{
					// Then we can get him
					Player owner= offlineOwner.getPlayer();
					// We can check if the one that damages the cat, is really the owner
					if (owner == damagerPlayer)
					{
						// The player is allowed to damage his own cat, but he might not have permission to do so
						if (!damagerPlayer.hasPermission("petprotect.harm.cat.own"))
						{
							// We cancel the damage because the player requires permission to do so
							event.setCancelled(true);
							// We send some nice message to the player to inform him that he can't do that :)
							sendLocale(damagerPlayer, locale_cancelled_cat_harm_self);
						}
					}
					else // Now, this is someone else (maybe a mod or an admin?)
					{
						// We check if it is a person who has permission to damage cats of others
						if (!damagerPlayer.hasPermission("petprotect.harm.cat.other"))
						{
							// We cancel the damage because the player requires permission to do so
							event.setCancelled(true);
							// We inform the player that he can't damage other cats
							sendLocale(damagerPlayer, locale_cancelled_cat_harm_other, "%p", owner.getName());
							sendLocale(owner, locale_someone_harmed_cat, "%p", damagerPlayer.getName());
						}
					}
				}
				else // We are not allowed to damage his cat
				{
					// We check if it is a person who has permission to damage cats of others
					if (!damagerPlayer.hasPermission("petprotect.harm.cat.other"))
					{
						// We cancel the damage because the player requires permission to do so
						event.setCancelled(true);
						// We inform the player that he can't damage other cats
						sendLocale(damagerPlayer, locale_cancelled_cat_harm_other, "%p", ownerName);
					}					
				}
			}
			else if (damaged instanceof Horse) // For safety, not just cast it without checking
			{
				Horse damagedHorse = (Horse)damaged;
				if (!damagedHorse.isTamed()) return; // If the horse is not even tamed, then we want to cancel any further action here
				// But otherwise...
				// We first get the name of the horse owner
				String ownerName = damagedHorse.getOwner().getName();
				// And through that name we can get the OfflinePlayer of it
				OfflinePlayer offlineOwner = getServer().getOfflinePlayer(ownerName);
				// But we actually want an online player
				if (offlineOwner.isOnline()) // If he is online
				{
					// Then we can get him
					Player owner= offlineOwner.getPlayer();
					// We can check if the one that damages the horse, is really the owner
					if (owner == damagerPlayer)
					{
						// The player is allowed to damage his own horse, but he might not have permission to do so
						if (!damagerPlayer.hasPermission("petprotect.harm.horse.own"))
						{
							// We cancel the damage because the player requires permission to do so
							event.setCancelled(true);
							// We send some nice message to the player to inform him that he can't do that :)
							sendLocale(damagerPlayer, locale_cancelled_horse_harm_self);
						}
					}
					else // Now, this is someone else (maybe a mod or an admin?)
					{
						// We check if it is a person who has permission to damage horses of others
						if (!damagerPlayer.hasPermission("petprotect.harm.horse.other"))
						{
							// We cancel the damage because the player requires permission to do so
							event.setCancelled(true);
							// We inform the player that he can't damage other horses
							sendLocale(damagerPlayer, locale_cancelled_horse_harm_other, "%p", owner.getName());
							sendLocale(owner, locale_someone_harmed_horse, "%p", damagerPlayer.getName());
						}
					}
				}
				else // We are not allowed to damage his horse
				{
					// We check if it is a person who has permission to damage horses of others
					if (!damagerPlayer.hasPermission("petprotect.harm.horse.other"))
					{
						// We cancel the damage because the player requires permission to do so
						event.setCancelled(true);
						// We inform the player that he can't damage other horses
						sendLocale(damagerPlayer, locale_cancelled_horse_harm_other, "%p", ownerName);
					}					
				}
			}
    	}
    	else if (damager instanceof Projectile) // We might want to cancel any damage that is done by players that are not allowed to
    	{
    		Projectile damagerProjectile = (Projectile)damager;
    		LivingEntity shooter = damagerProjectile.getShooter();
    		// A projectile with no shooter, or one shot by a non-player such as a mob, is not
    		// handled.
    		if (shooter != null && shooter instanceof Player) // We only continue with players, just like melee attacks
    		{
    			Player damagerPlayer = (Player)shooter;
    			if (damaged instanceof Wolf) // For safety, not just cast it without checking
    			{
    				Wolf damagedWolf = (Wolf)damaged;
    				if (!damagedWolf.isTamed()) return; // If the wolf is not even tamed, then we want to cancel any further action here
    				// But otherwise...
    				// We first get the name of the wolf owner
    				String ownerName = damagedWolf.getOwner().getName();
    				// And through that name we can get the OfflinePlayer of it
    				OfflinePlayer offlineOwner = getServer().getOfflinePlayer(ownerName);
    				// But we actually want an online player
    				if (offlineOwner.isOnline()) // If he is online
    				{
    					// Then we can get him
    					Player owner= offlineOwner.getPlayer();
    					// We can check if the one that damages the wolf, is really the owner
    					if (owner == damagerPlayer)
    					{
    						// The player is allowed to damage his own wolf, but he might not have permission to do so
    						if (!damagerPlayer.hasPermission("petprotect.harm.wolf.own"))
    						{
    							// We cancel the damage because the player requires permission to do so
    							event.setCancelled(true);
    							// We send some nice message to the player to inform him that he can't do that :)
    							sendLocale(damagerPlayer, locale_cancelled_wolf_harm_self);
    						}
    					}
    					else // Now, this is someone else (maybe a mod or an admin?)
    					{
    						// We check if it is a person who has permission to damage wolves of others
    						if (!damagerPlayer.hasPermission("petprotect.harm.wolf.other"))
    						{
    							// We cancel the damage because the player requires permission to do so
    							event.setCancelled(true);
    							// We inform the player that he can't damage other wolves
    							sendLocale(damagerPlayer, locale_cancelled_wolf_harm_other, "%p", owner.getName());
    							// Same rules as the melee branch, so a bow or a thrown item needs
    							// the same permissions as a direct hit.
    							sendLocale(owner, locale_someone_harmed_wolf, "%p", damagerPlayer.getName());
    						}
    					}
    				}
    				else // We are not allowed to damage his wolf
    				{
    					// We check if it is a person who has permission to damage wolves of others
    					if (!damagerPlayer.hasPermission("petprotect.harm.wolf.other"))
    					{
    						// We cancel the damage because the player requires permission to do so
    						event.setCancelled(true);
    						// We inform the player that he can't damage other wolves
    						sendLocale(damagerPlayer, locale_cancelled_wolf_harm_other, "%p", ownerName);
    					}					
    				}
    			}
    			else if (damaged instanceof Ocelot) // For safety, not just cast it without checking
    			{
    				Ocelot damagedOcelot = (Ocelot)damaged;
    				if (!damagedOcelot.isTamed()) return; // If the ocelot is not even tamed, then we want to cancel any further action here
    				// But otherwise...
    				// We first get the name of the ocelot owner
    				String ownerName = damagedOcelot.getOwner().getName();
    				// And through that name we can get the OfflinePlayer of it
    				OfflinePlayer offlineOwner = getServer().getOfflinePlayer(ownerName);
    				// But we actually want an online player
    				if (offlineOwner.isOnline()) // If he is online
    				{
    					// Then we can get him
    					Player owner= offlineOwner.getPlayer();
    					// We can check if the one that damages the cat, is really the owner
    					if (owner == damagerPlayer)
    					{
    						// The player is allowed to damage his own cat, but he might not have permission to do so
    						if (!damagerPlayer.hasPermission("petprotect.harm.cat.own"))
    						{
    							// We cancel the damage because the player requires permission to do so
    							event.setCancelled(true);
    							// We send some nice message to the player to inform him that he can't do that :)
    							sendLocale(damagerPlayer, locale_cancelled_cat_harm_self);
    						}
    					}
    					else // Now, this is someone else (maybe a mod or an admin?)
    					{
    						// We check if it is a person who has permission to damage cats of others
    						if (!damagerPlayer.hasPermission("petprotect.harm.cat.other"))
    						{
    							// We cancel the damage because the player requires permission to do so
    							event.setCancelled(true);
    							// We inform the player that he can't damage other cats
    							sendLocale(damagerPlayer, locale_cancelled_cat_harm_other, "%p", owner.getName());
    							sendLocale(owner, locale_someone_harmed_cat, "%p", damagerPlayer.getName());
    						}
    					}
    				}
    				else // We are not allowed to damage his cat
    				{
    					// We check if it is a person who has permission to damage cats of others
    					if (!damagerPlayer.hasPermission("petprotect.harm.cat.other"))
    					{
    						// We cancel the damage because the player requires permission to do so
    						event.setCancelled(true);
    						// We inform the player that he can't damage other cats
    						sendLocale(damagerPlayer, locale_cancelled_cat_harm_other, "%p", ownerName);
    					}					
    				}
    			}
    			else if (damaged instanceof Horse) // For safety, not just cast it without checking
    			{
    				Horse damagedHorse = (Horse)damaged;
    				if (!damagedHorse.isTamed()) return; // If the horse is not even tamed, then we want to cancel any further action here
    				// But otherwise...
    				// We first get the name of the horse owner
    				String ownerName = damagedHorse.getOwner().getName();
    				// And through that name we can get the OfflinePlayer of it
    				OfflinePlayer offlineOwner = getServer().getOfflinePlayer(ownerName);
    				// But we actually want an online player
    				if (offlineOwner.isOnline()) // If he is online
    				{
    					// Then we can get him
    					Player owner= offlineOwner.getPlayer();
    					// We can check if the one that damages the horse, is really the owner
    					if (owner == damagerPlayer)
    					{
    						// The player is allowed to damage his own horse, but he might not have permission to do so
    						if (!damagerPlayer.hasPermission("petprotect.harm.horse.own"))
    						{
    							// We cancel the damage because the player requires permission to do so
    							event.setCancelled(true);
    							// We send some nice message to the player to inform him that he can't do that :)
    							sendLocale(damagerPlayer, locale_cancelled_horse_harm_self);
    						}
    					}
    					else // Now, this is someone else (maybe a mod or an admin?)
    					{
    						// We check if it is a person who has permission to damage horses of others
    						if (!damagerPlayer.hasPermission("petprotect.harm.horse.other"))
    						{
    							// We cancel the damage because the player requires permission to do so
    							event.setCancelled(true);
    							// We inform the player that he can't damage other horses
    							sendLocale(damagerPlayer, locale_cancelled_horse_harm_other, "%p", owner.getName());
    							sendLocale(owner, locale_someone_harmed_horse, "%p", damagerPlayer.getName());
    						}
    					}
    				}
    				else // We are not allowed to damage his horse
    				{
    					// We check if it is a person who has permission to damage horses of others
    					if (!damagerPlayer.hasPermission("petprotect.harm.horse.other"))
    					{
    						// We cancel the damage because the player requires permission to do so
    						event.setCancelled(true);
    						// We inform the player that he can't damage other horses
    						sendLocale(damagerPlayer, locale_cancelled_horse_harm_other, "%p", ownerName);
    					}					
    				}
    			}
    		}
    	}
    	else if (damager instanceof Wolf) // We might want to cancel any damage that is done by wolfs
    	{
    		Wolf damagerWolf = (Wolf)damager;
    		// Untamed wolves bite freely. Tamed wolves are stopped from hurting safe players and
    		// tamed pets of a different owner.
    		if (!damagerWolf.isTamed()) return; // The wolf is not tamed, so we allow the bite
    		// The wolf is tamed, so we check for biting
			if (damaged instanceof Player)
			{
				Player damagedPlayer = (Player)damaged;
				// Matches the targeting check in onEntityTarget, which also stops tamed wolves
				// from choosing this player as a target.
				if (damagedPlayer.hasPermission("petprotect.bites.safe"))
				{
					// Damage safe player, cancelled
					event.setCancelled(true);
				}
			}
			else if (damaged instanceof Ocelot) // For safety, not just cast it without checking
			{
				Ocelot damagedOcelot = (Ocelot)damaged;
				if (!damagedOcelot.isTamed()) return; // If the ocelot is not even tamed, then we want to cancel any further action here
				// The ocelot is tamed
				if (!damagedOcelot.getOwner().getName().equalsIgnoreCase(damagerWolf.getOwner().getName()))
				{
					// Damaged ocelot is tamed, and the owner is not the same, so cancelled
					event.setCancelled(true);
				}
			}
			else if (damaged instanceof Wolf) // For safety, not just cast it without checking
			{
				Wolf damagedWolf = (Wolf)damaged;
				if (!damagedWolf.isTamed()) return; // If the wolf is not even tamed, then we want to cancel any further action here
				// The wolf is tamed
				if (!damagedWolf.getOwner().getName().equalsIgnoreCase(damagerWolf.getOwner().getName()))
				{
					// Damaged wolf is tamed, and the owner is not the same, so cancelled
					event.setCancelled(true);
				}
			}
			else if (damaged instanceof Horse) // For safety, not just cast it without checking
			{
				Horse damagedHorse = (Horse)damaged;
				if (!damagedHorse.isTamed()) return; // The horse is not tamed, so OK
				// The horse is tamed
				if (!damagedHorse.getOwner().getName().equalsIgnoreCase(damagerWolf.getOwner().getName()))
				{
					// Owner is not the same, so cancelled
					event.setCancelled(true);
				}
			}
    	}
    	else if (damager instanceof Horse) // We might want to cancel any damage that is done by horses
    	{
    		Horse damagerHorse = (Horse)damager;
    		// Same rules as for tamed wolves, using the petprotect.stamping.safe permission for
    		// players.
    		if (!damagerHorse.isTamed()) return; // The horse is not tamed, so we allow the stomping
    		// The horse is tamed, so we check for stomping
			if (damaged instanceof Player)
			{
				Player damagedPlayer = (Player)damaged;
				if (damagedPlayer.hasPermission("petprotect.stamping.safe"))
				{
					// Damage safe player, cancelled
					event.setCancelled(true);
				}
			}
			else if (damaged instanceof Ocelot) // For safety, not just cast it without checking
			{
				Ocelot damagedOcelot = (Ocelot)damaged;
				if (!damagedOcelot.isTamed()) return; // If the ocelot is not even tamed, then we want to cancel any further action here
				// The ocelot is tamed
				if (!damagedOcelot.getOwner().getName().equalsIgnoreCase(damagerHorse.getOwner().getName()))
				{
					// Damaged ocelot is tamed, and the owner is not the same, so cancelled
					event.setCancelled(true);
				}
			}
			else if (damaged instanceof Wolf) // For safety, not just cast it without checking
			{
				Wolf damagedWolf = (Wolf)damaged;
				if (!damagedWolf.isTamed()) return; // If the wolf is not even tamed, then we want to cancel any further action here
				// The wolf is tamed
				if (!damagedWolf.getOwner().getName().equalsIgnoreCase(damagerHorse.getOwner().getName()))
				{
					// Damaged wolf is tamed, and the owner is not the same, so cancelled
					event.setCancelled(true);
				}
			}
			else if (damaged instanceof Horse) // For safety, not just cast it without checking
			{
				Horse damagedHorse = (Horse)damaged;
				if (!damagedHorse.isTamed()) return; // The horse is not tamed, so OK
				// The horse is tamed
				if (!damagedHorse.getOwner().getName().equalsIgnoreCase(damagerHorse.getOwner().getName()))
				{
					// Owner is not the same, so cancelled
					event.setCancelled(true);
				}
			}
    	}
    	// onEntityDamage runs at HIGH, after this handler, and clears the flag on this same event.
    	// The early returns for untamed victims above skip this line, so those hits never set it.
    	if (event.isCancelled()) cancelNext = true;
    }

	// This method is called when a mob targets an entity, we have to cancel this if it is a pet that targets someone who they shouldn't because of permissions
    @EventHandler
	public void onEntityTarget(EntityTargetEvent event)
    {
    	if (event.isCancelled()) return;
    	Entity entity = event.getEntity(), target = event.getTarget();
    	// Only tamed wolves are stopped from targeting players with petprotect.bites.safe. Other
    	// mobs and untamed wolves keep targeting as usual.
    	if (entity instanceof Wolf && target instanceof Player) // If a tamed wolf is targeting a player that is safe from bites, then we should cancel
    	{
    		Player p = (Player)target;
    		if (p.hasPermission("petprotect.bites.safe")) // The player is safe from wolf bites
    		{
    			Wolf wolf = (Wolf)entity;
    			if (wolf.isTamed())
    				event.setCancelled(true); // A tamed wolf may not target this player, so we cancel
    		}
    	}
    }
    
    // Keeps a hit cancelled that onEntityDamageByEntity cancelled, prevents configured damage causes and re-sits pets whose damage was cancelled
	@EventHandler(priority = EventPriority.HIGH) // After onEntityDamageByEntity, so the flag it sets is cleared on the same event
	public void onEntityDamage(EntityDamageEvent event)
	{
		// The flag is checked before the isCancelled test and cleared whatever else happens, so it
		// cancels only the hit that set it.
		if (cancelNext) // onEntityDamageByEntity cancelled this hit, so we keep it cancelled
		{
			event.setCancelled(true);
			cancelNext = false; // We only want to do this cancelling one time
		}
		
		if (!event.isCancelled()) // No previous plugin has requested cancelling this damage event
		{
	    	Entity entity = event.getEntity();
	    	if (entity instanceof Wolf) // We protect the wolf from certain kinds of damage such as drowning
	    	{
				Wolf wolf = (Wolf)entity;
				// Only tamed pets get cause-based protection; wild ones take every kind of damage.
				if (wolf.isTamed()) // And that's just the tamed wolfs, the wild ones are handled rather orderly
				{
					DamageCause cause = event.getCause();
					// The prevented-cause sets come from loadConfiguration and are replaced as a
					// whole whenever the file names them.
					if (preventedWolfCauses.contains(cause))
						event.setCancelled(true);
				}
	    	}
	    	else if (entity instanceof Ocelot) // We protect the cat from certain kinds of damage such as drowning
	    	{
				Ocelot ocelot = (Ocelot)entity;
				if (ocelot.isTamed()) // And that's just the tamed cats, the wild ones are handled rather orderly
				{
					DamageCause cause = event.getCause();
					if (preventedCatCauses.contains(cause))
						event.setCancelled(true);
				}
	    	}
	    	else if (entity instanceof Horse) // We protect the horse from certain kinds of damage such as drowning
	    	{
				Horse horse = (Horse)entity;
				if (horse.isTamed()) // And that's just the tamed horses, the wild ones are handled rather orderly
				{
					DamageCause cause = event.getCause();
					if (preventedHorseCauses.contains(cause))
						event.setCancelled(true);
				}
	    	}
		}
		// Checked again because the block above, the flag at the top, or an earlier listener may
		// have cancelled the event. Any of these leads to a re-sit.
		if (event.isCancelled()) // We do this again, because a previous plugin may have caused this event to be cancelled
		{
	    	Entity entity = event.getEntity();
	    	if (entity instanceof Wolf) // We may want to schedule re-sitting a wolf if the damage to it has been cancelled
	    	{
				Wolf wolf = (Wolf)entity;
				// Only pets that were sitting are queued. The re-sit runs one tick later, after
				// this event is done, so a sitting pet whose hit was cancelled ends up sitting
				// again.
				if (wolf.isTamed() && wolf.isSitting()) // It is a sitting, tamed wolf that has just been harmed
					scheduleResit(wolf);
	    	}
	    	else if (entity instanceof Ocelot) // We may want to schedule re-sitting a cat if the damage to it has been cancelled
	    	{
				Ocelot ocelot = (Ocelot)entity;
				if (ocelot.isTamed() && ocelot.isSitting()) // It is a sitting, tamed cat that has just been harmed
					scheduleResit(ocelot);
	    	}
		}
	}

	// Load the configuration file or create it when necessary
	void loadConfiguration()
	{
		// Here we initialize the default values, which are replaced by the values found in the configuration file
		locale_cancelled_wolf_harm_self = ChatColor.GRAY + "You are not allowed to harm your wolf.";
		// ChatColor values turn into '§' colour codes when concatenated. The saved file therefore
		// shows these defaults with '§' prefixes, and reading them back restores the same colours.
		locale_cancelled_wolf_harm_other = ChatColor.RED + "You are not allowed to harm this wolf!";
		locale_someone_harmed_wolf = ChatColor.GRAY + "Your wolf was protected from %p.";
		locale_cancelled_wolf_dye_self = ChatColor.GRAY + "You are not allowed to dye your wolf.";
		locale_cancelled_wolf_dye_other = ChatColor.RED + "You are not allowed to dye this wolf!";
		locale_cancelled_cat_harm_self = ChatColor.GRAY + "You are not allowed to harm your cat.";
		locale_cancelled_cat_harm_other = ChatColor.RED + "You are not allowed to harm this cat!";
		locale_someone_harmed_cat = ChatColor.GRAY + "Your cat was protected from %p.";
		locale_cancelled_horse_harm_self = ChatColor.GRAY + "You are not allowed to harm your horse.";
		locale_cancelled_horse_harm_other = ChatColor.RED + "You are not allowed to harm this horse!";
		locale_cancelled_horse_ride_other = ChatColor.RED + "You are not allowed to ride this horse!";
		locale_cancelled_horse_open_inventory_other = ChatColor.RED + "You are not allowed to open this horse's inventory!";
		locale_someone_harmed_horse = ChatColor.GRAY + "Your horse was protected from %p.";
		// When a configuration file exists, these sets start empty and the defaults further down
		// are not added. A cause key missing from the file therefore protects the pet from
		// nothing.
		preventedWolfCauses = new HashSet<DamageCause>();
		preventedCatCauses = new HashSet<DamageCause>();
		preventedHorseCauses = new HashSet<DamageCause>();
		// Names are off by default and only switched on by the file.
		config_pet_display_names = false;
		locale_custom_named_wolf = "%p's wolf";
		locale_custom_named_cat = "%p's cat";
		locale_custom_named_horse = "%p's horse";

		BufferedReader stream; // The BufferedReader is used for easy stream reading, but it doesn't work if the file doesn't exist
		String fname = configurationFilePath; // The reason it is tucked in here without storing them in globals, is that it is only used here
		File target_file = new File(fname); // In order to check whether the configuration file exists, we create a file instance...
		if (target_file.exists()) // And check if it exists
		{
			stream = createReadStream(fname);
			if (stream == null) return; // createReadStream logged the error; the values set above stay and the file is left as it is
			try {
				for (String line = stream.readLine(); line != null; line = stream.readLine())
				{
					if (line.startsWith("#")) continue; // This line is a comment
					if (line.isEmpty() || line == "") continue; // This line is empty
					if (!line.contains("=")) continue; // In all other cases, this string should come after a =, but it does not contain any..
					// Splits at the first '=', so a value may itself contain '='. For example
					// "locale_someone_harmed_cat=a=b" gives key "locale_someone_harmed_cat" and
					// value "a=b".
					int pos = line.indexOf("="); // So we get the position of the first =
					if (pos == -1) continue;
					// Neither half is trimmed. "pet_display_names = true" gives the key
					// "pet_display_names " with a trailing space, which matches no key below, so
					// the line is ignored.
					String key = line.substring(0, pos), value = line.substring(pos+1, line.length()); // And based on the position, cut the string in two
					// Now we can just assign the second half to the right global
					if (key.equalsIgnoreCase("locale_cancelled_wolf_harm_self"))
						locale_cancelled_wolf_harm_self = value;
					else if (key.equalsIgnoreCase("locale_cancelled_wolf_harm_other"))
						locale_cancelled_wolf_harm_other = value;
					else if (key.equalsIgnoreCase("locale_someone_harmed_wolf"))
						locale_someone_harmed_wolf = value;
					else if (key.equalsIgnoreCase("locale_cancelled_wolf_dye_self"))
						locale_cancelled_wolf_dye_self = value;
					else if (key.equalsIgnoreCase("locale_cancelled_wolf_dye_other"))
						locale_cancelled_wolf_dye_other = value;
					else if (key.equalsIgnoreCase("locale_cancelled_cat_harm_self"))
						locale_cancelled_cat_harm_self = value;
					else if (key.equalsIgnoreCase("locale_cancelled_cat_harm_other"))
						locale_cancelled_cat_harm_other = value;
					else if (key.equalsIgnoreCase("locale_someone_harmed_cat"))
						locale_someone_harmed_cat = value;
					else if (key.equalsIgnoreCase("locale_cancelled_horse_harm_self"))
						locale_cancelled_horse_harm_self = value;
					else if (key.equalsIgnoreCase("locale_cancelled_horse_harm_other"))
						locale_cancelled_horse_harm_other = value;
					else if (key.equalsIgnoreCase("locale_cancelled_horse_ride_other"))
						locale_cancelled_horse_ride_other = value;
					else if (key.equalsIgnoreCase("locale_cancelled_horse_open_inventory_other"))
						locale_cancelled_horse_open_inventory_other = value;
					else if (key.equalsIgnoreCase("locale_someone_harmed_horse"))
						locale_someone_harmed_horse = value;
					else if (key.equalsIgnoreCase("prevented_wolf_causes"))
						preventedWolfCauses = parseDamageCauses(value);
					else if (key.equalsIgnoreCase("prevented_cat_causes"))
						preventedCatCauses = parseDamageCauses(value);
					else if (key.equalsIgnoreCase("prevented_horse_causes"))
						preventedHorseCauses = parseDamageCauses(value);
					else if (key.equalsIgnoreCase("pet_display_names"))
					{
						try {
							// Boolean.parseBoolean gives true only for "true" in any letter case.
							// Every other value, including an empty one, sets false.
							config_pet_display_names = Boolean.parseBoolean(value);
						} catch (Exception e) {} // We don't really care when this fails, the value is simply ignored
					}
					else if (key.equalsIgnoreCase("locale_custom_named_wolf"))
						locale_custom_named_wolf = value;
					else if (key.equalsIgnoreCase("locale_custom_named_cat"))
						locale_custom_named_cat = value;
					else if (key.equalsIgnoreCase("locale_custom_named_horse"))
						locale_custom_named_horse = value;
				}
			} catch (IOException e) {
				// A read error keeps the values read so far and the defaults for the rest, and the
				// file is still rewritten from them at the end.
				log(ChatColor.RED + "Error while loading configuration");
			}
			try {
				stream.close();
			} catch (IOException e) {
				log(ChatColor.RED + "Error while closing configuration loading stream");
			}
		}
		else // No configuration file, so we create it
		{
			log(ChatColor.YELLOW + "Configuration was not found, but will be created.");
			// Defaults only apply on first run, with no file present; they are then saved into the
			// new file by saveConfiguration.
			preventedWolfCauses.add(DamageCause.DROWNING);
			preventedWolfCauses.add(DamageCause.FALL);
			preventedWolfCauses.add(DamageCause.STARVATION);
			preventedWolfCauses.add(DamageCause.SUFFOCATION);
			preventedWolfCauses.add(DamageCause.SUICIDE);
			preventedWolfCauses.add(DamageCause.VOID);
			preventedCatCauses.add(DamageCause.DROWNING);
			preventedCatCauses.add(DamageCause.FALL);
			preventedCatCauses.add(DamageCause.STARVATION);
			preventedCatCauses.add(DamageCause.SUFFOCATION);
			preventedCatCauses.add(DamageCause.SUICIDE);
			preventedCatCauses.add(DamageCause.VOID);
			preventedHorseCauses.add(DamageCause.STARVATION);
			preventedHorseCauses.add(DamageCause.SUFFOCATION);
			preventedHorseCauses.add(DamageCause.SUICIDE);
			preventedHorseCauses.add(DamageCause.VOID);
		}

		// Rewrites the file after loading, so it ends up in the layout saveConfiguration
		// writes. Unknown keys and hand-written comments are dropped, and cause lists are
		// rewritten in canonical upper-case names.
		saveConfiguration();
	}
	
	// Save the configuration to a file, this will overwrite values
	void saveConfiguration()
	{
		String fname = configurationFilePath;
		File target_file = new File(fname);
		if (!target_file.exists())
		{
			try {
				target_file.createNewFile();
			} catch (IOException e) {
				log(ChatColor.RED + "Error while creating a file " + fname);
			}
		}
		// FileOutputStream truncates an existing file, so everything below replaces the whole
		// previous content.
		PrintStream stream = createWriteStream(fname); // We should only write to this stream now. For reading, see the loadConfiguration function
		if (stream == null) return; // createWriteStream logged the error
		
		stream.println("### Configuration file for PetProtect ###");
		stream.println("# Color codes start with §, for example §7");
		stream.println("# If you make a message just a single @, it means that no message is sent at all");
		stream.println();
		stream.println("# Message displayed when a player tries to harm their own wolf");
		stream.println("locale_cancelled_wolf_harm_self=" + locale_cancelled_wolf_harm_self);
		stream.println();
		stream.println("# Message displayed when a player tries to harm someone else's wolf");
		stream.println("# %p can be used as the name of the owner of the wolf");
		stream.println("locale_cancelled_wolf_harm_other=" + locale_cancelled_wolf_harm_other);
		stream.println();
		stream.println("# Message displayed when a player's wolf is protected from harm");
		stream.println("# %p can be used as the name of the player who tried to harm the wolf");
		stream.println("locale_someone_harmed_wolf=" + locale_someone_harmed_wolf);
		stream.println();
		stream.println("# Message displayed when a player tries to dye their own wolf");
		stream.println("locale_cancelled_wolf_dye_self=" + locale_cancelled_wolf_dye_self);
		stream.println();
		stream.println("# Message displayed when a player tries to dye someone else's wolf");
		stream.println("# %p can be used as the name of the owner of the wolf");
		stream.println("locale_cancelled_wolf_dye_other=" + locale_cancelled_wolf_dye_other);
		stream.println();
		stream.println("# Message displayed when a player tries to harm their own cat");
		stream.println("locale_cancelled_cat_harm_self=" + locale_cancelled_cat_harm_self);
		stream.println();
		stream.println("# Message displayed when a player tries to harm someone else's cat");
		stream.println("# %p can be used as the name of the owner of the cat");
		stream.println("locale_cancelled_cat_harm_other=" + locale_cancelled_cat_harm_other);
		stream.println();
		stream.println("# Message displayed when a player's cat is protected from harm");
		stream.println("# %p can be used as the name of the player who tried to harm the cat");
		stream.println("locale_someone_harmed_cat=" + locale_someone_harmed_cat);
		stream.println();
		stream.println("# Message displayed when a player tries to harm their own horse");
		stream.println("locale_cancelled_horse_harm_self=" + locale_cancelled_horse_harm_self);
		stream.println();
		stream.println("# Message displayed when a player tries to harm someone else's horse");
		stream.println("# %p can be used as the name of the owner of the horse");
		stream.println("locale_cancelled_horse_harm_other=" + locale_cancelled_horse_harm_other);
		stream.println();
		stream.println("# Message displayed when a player tries to ride someone else's horse");
		stream.println("# %p can be used as the name of the owner of the horse");
		stream.println("locale_cancelled_horse_ride_other=" + locale_cancelled_horse_ride_other);
		stream.println();
		stream.println("# Message displayed when a player tries to open someone else's horse's inventory");
		stream.println("# %p can be used as the name of the owner of the horse");
		stream.println("locale_cancelled_horse_open_inventory_other=" + locale_cancelled_horse_open_inventory_other);
		stream.println();
		stream.println("# Message displayed when a player's horse is protected from harm");
		stream.println("# %p can be used as the name of the player who tried to harm the horse");
		stream.println("locale_someone_harmed_horse=" + locale_someone_harmed_horse);
		stream.println();
		stream.println("# List of damage causes that wolves are protected from");
		// Lists every DamageCause constant, so the names written in the file are the ones
		// parseDamageCauses accepts.
		stream.println("# Possibilities are " + getDamageCausesString(DamageCause.values()));
		stream.println("prevented_wolf_causes=" + getDamageCausesString(preventedWolfCauses));
		stream.println();
		stream.println("# List of damage causes that cats are protected from");
		stream.println("# Possibilities are " + getDamageCausesString(DamageCause.values()));
		stream.println("prevented_cat_causes=" + getDamageCausesString(preventedCatCauses));
		stream.println();
		stream.println("# List of damage causes that horses are protected from");
		stream.println("# Possibilities are " + getDamageCausesString(DamageCause.values()));
		stream.println("prevented_horse_causes=" + getDamageCausesString(preventedHorseCauses));
		stream.println();
		stream.println("# Whether to give a nice name to new pets");
		// Writes "true" or "false", which loadConfiguration reads back through
		// Boolean.parseBoolean.
		stream.println("pet_display_names=" + config_pet_display_names);
		stream.println();
		stream.println("# The display name for a wolf");
		stream.println("# %p can be used as the name of the player who owns the wolf");
		stream.println("locale_custom_named_wolf=" + locale_custom_named_wolf);
		stream.println();
		stream.println("# The display name for a cat");
		stream.println("# %p can be used as the name of the player who owns the cat");
		stream.println("locale_custom_named_cat=" + locale_custom_named_cat);
		stream.println();
		stream.println("# The display name for a horse");
		stream.println("# %p can be used as the name of the player who owns the horse");
		stream.println("locale_custom_named_horse=" + locale_custom_named_horse);

		stream.close();
	}
	
	// Sends a locale message to the given player, we define locale messages as message that can be turned off by setting them to @
	// If the localeMessage contains @, then no message will be sent
	void sendLocale(Player p, String localeMessage)
	{
		// Any '@' anywhere suppresses the message, not only a lone "@". In the args version this
		// test runs after substitution, so an '@' brought in by a substituted value also
		// suppresses it.
		if (!localeMessage.contains("@")) // @ is considered such a special case, that we used is as code for turning it off
			p.sendMessage(localeMessage);
	}
	
	// The same as sendLocale, but this replaces each placeholder (like %p) with the value that follows it in args
	void sendLocale(Player p, String localeMessage, String... args)
	{
		String result = localeMessage;
		for (int i = 0;i < args.length;i += 2)
			result = result.replaceAll(args[i], args[i+1]);
		sendLocale(p, result);
	}
	
	// This function returns the raw locale value
	// If a locale value contains @ (because then it is off), it returns ""
	String getLocale(String localeMessage)
	{
		// Same '@' rule as sendLocale, checked after substitution in the args version; "" is
		// returned to mean the message is switched off.
		if (!localeMessage.contains("@"))
			return localeMessage;
		return "";
	}
	
	// Same as sendLocale, but for returning the value of the locale string instead
	String getLocale(String localeMessage, String... args)
	{
		String result = localeMessage;
		for (int i = 0;i < args.length;i += 2)
			result = result.replaceAll(args[i], args[i+1]);
		return getLocale(result);
	}
	
	// Creates a stream for reading, used for reading the configurationFile for example
	BufferedReader createReadStream(String filename)
	{
		// Returns null when the file cannot be opened. The error is only logged here.
		BufferedReader din = null;
		try
		{
			FileInputStream fin = new FileInputStream(filename);
			din = new BufferedReader(new InputStreamReader(fin));
		}
		catch (IOException e)
		{
			log(ChatColor.RED + "Error while creating read stream for " + filename);
		}
		return din;
	}
	
	// Creates a stream for writing, used for writing to the configuration file for example
	PrintStream createWriteStream(String filename)
	{
		// Returns null when the file cannot be opened for writing. The error is only logged here.
		PrintStream ps = null;
		try
		{
			FileOutputStream fout = new FileOutputStream(filename);
			ps = new PrintStream(fout);
		}
		catch (IOException e)
		{
			log(ChatColor.RED + "Error while creating write stream for " + filename);
		}
		return ps;
	}
	
	// Converts an Iterable of DamageCauses to a string, with the causes separated by a comma
	String getDamageCausesString(Iterable<DamageCause> causes)
	{
		// Example: a set holding FALL and VOID gives "FALL,VOID", and an empty set gives "".
		// HashSet iteration order is unspecified, so the order in the saved file may differ from
		// the order read.
		String result = "";
		Iterator<DamageCause> i = causes.iterator();
		boolean first = true;
		while (i.hasNext())
		{
			// The comma goes before every name except the first, so there is no trailing comma.
			if (first) first = false;
			else result += ",";
			result += i.next().name();
		}
		return result;
	}
	
	// Converts an array of DamageCauses to a string, with the causes separated by a comma
	String getDamageCausesString(DamageCause[] causes)
	{
		// Same format as the Iterable version, but keeps the array order, which is the declaration
		// order of DamageCause.values().
		String result = "";
		for (int i = 0;i < causes.length;i++)
		{
			if (i > 0) result += ",";
			result += causes[i].name();
		}
		return result;
	}
	
	// Create a directory if it does not exist yet
	void createDirectory(String path)
	{
		File dir = new File(path);
		// mkdirs also creates any missing parent folders.
		if (!dir.exists())
			dir.mkdirs();
	}
	
	// Parses a string into a HashSet of DamageCauses, the reverse operation of getDamageCausesString
	HashSet<DamageCause> parseDamageCauses(String causes)
	{
		HashSet<DamageCause> result = new HashSet<DamageCause>();
		// Duplicates collapse because the result is a set: "FALL,FALL" gives {FALL}.
		String[] causeNames = causes.split(",");
		for (int i = 0;i < causeNames.length;i++)
		{
			DamageCause cause = null;
			try
			{
				// Names are upper-cased but not trimmed, and unknown names are dropped.
				// "fall,void,xyz" gives {FALL, VOID}; "fall, void" gives only {FALL}, because "
				// VOID" is not a constant. An empty value gives an empty set.
				cause = DamageCause.valueOf(causeNames[i].toUpperCase());
			}
			catch (Exception e) {}
			if (cause != null)
				result.add(cause);
		}		
		return result;
	}
	
	/**
	 * Names wolves, cats and horses. Only tamed pets whose owner is an OfflinePlayer
	 * get a name. Example: template "%p's wolf" with owner PlayerOne gives "PlayerOne's wolf". A
	 * template containing '@' yields "" from getLocale, and the pet is skipped.
	 */
	void setAllDisplayNamesOfPets()
	{
		List<World> worldList = getServer().getWorlds();
		Iterator<World> worldIterator = worldList.iterator();
		while (worldIterator.hasNext())
		{
			World world = worldIterator.next();
			// Wolves
			Collection<Wolf> wolfList = world.getEntitiesByClass(Wolf.class);
			Iterator<Wolf> wolfIterator = wolfList.iterator();
			while (wolfIterator.hasNext())
			{
				Wolf wolf = wolfIterator.next();
				if (wolf.isTamed())
				{
					AnimalTamer tamer = wolf.getOwner();
					// Player extends OfflinePlayer, so online owners pass this test too. Owners of
					// any other AnimalTamer type are skipped.
					if (tamer instanceof OfflinePlayer)
					{
						String name = getLocale(locale_custom_named_wolf, "%p", tamer.getName());
						if (name != "")
						{
							wolf.setCustomName(name);
							wolf.setCustomNameVisible(true);
						}
					}
				}
			}
			// Cats
			Collection<Ocelot> catList = world.getEntitiesByClass(Ocelot.class);
			Iterator<Ocelot> catIterator = catList.iterator();
			while (catIterator.hasNext())
			{
				Ocelot cat = catIterator.next();
				if (cat.isTamed())
				{
					AnimalTamer tamer = cat.getOwner();
					if (tamer instanceof OfflinePlayer)
					{
						String name = getLocale(locale_custom_named_cat, "%p", tamer.getName());
						if (name != "")
						{
							cat.setCustomName(name);
							cat.setCustomNameVisible(true);
						}
					}
				}
			}
			// Horses
			Collection<Horse> horseList = world.getEntitiesByClass(Horse.class);
			Iterator<Horse> horseIterator = horseList.iterator();
			while (horseIterator.hasNext())
			{
				Horse horse = horseIterator.next();
				if (horse.isTamed())
				{
					AnimalTamer tamer = horse.getOwner();
					if (tamer instanceof OfflinePlayer)
					{
						String name = getLocale(locale_custom_named_horse, "%p", tamer.getName());
						if (name != "")
						{
							horse.setCustomName(name);
							horse.setCustomNameVisible(true);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Only wolves and ocelots can be queued. Any other entity is ignored, and no task is scheduled
	 * for it.
	 */
	void scheduleResit(Entity entity)
	{
		if (entity instanceof Wolf)
		{
			to_resit_entities.add(entity);
			scheduleResit();
		}
		else if (entity instanceof Ocelot)
		{
			to_resit_entities.add(entity);
			scheduleResit();
		}
	}
	
	/**
	 * A delay of 1L is one server tick.
	 */
	void scheduleResit()
	{
		// Each call schedules one task one tick later, and each task pops one entity from the
		// front of the list. Entries and tasks stay paired one to one and are handled first in,
		// first out.
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
			public void run() {
				resit();
			}
		}, 1L);
	}
	
	void resit()
	{
		// An empty list makes the task do nothing, so a surplus task is harmless.
		if (to_resit_entities.size() > 0)
		{
			Entity entity = to_resit_entities.get(0);
			// Removes by index, so the oldest entry leaves the queue before its sit state is set.
			to_resit_entities.remove(0);
			if (entity instanceof Wolf)
				((Wolf)entity).setSitting(true);
			else if (entity instanceof Ocelot)
				((Ocelot)entity).setSitting(true);
		}
	}
}
