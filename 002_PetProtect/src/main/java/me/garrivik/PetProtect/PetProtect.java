package me.garrivik.PetProtect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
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
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.inventory.HorseInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point and its own event listener. It blocks harm, riding and inventory access for
 * tamed wolves, ocelots and horses according to permissions, and cancels chosen damage causes for
 * tamed pets.
 */
public class PetProtect extends JavaPlugin implements Listener {
	
	PetProtect plugin = this;
	final Logger logger = Logger.getLogger("Minecraft");
	
	/*
	 * Settings: 
	 * loaded from configurable file
	 */
	
	HashSet<DamageCause> preventedWolfCauses;
	HashSet<DamageCause> preventedCatCauses;
	HashSet<DamageCause> preventedHorseCauses;
	
	// Config file path
	String configurationFilePath = "plugins/PetProtect/configuration.txt";
	
	// Folder path for all plugin files
	String folderPath = "plugins/PetProtect";
	
	// Locale messages
	String locale_cancelled_wolf_harm_self;
	String locale_cancelled_wolf_harm_other;
	String locale_someone_harmed_wolf;
	String locale_cancelled_cat_harm_self;
	String locale_cancelled_cat_harm_other;
	String locale_someone_harmed_cat;
	String locale_cancelled_horse_harm_self;
	String locale_cancelled_horse_harm_other;
	String locale_cancelled_horse_ride_other;
	String locale_cancelled_horse_open_inventory_other;
	String locale_someone_harmed_horse;
	
	// Whether pet display names should be set to PLAYER's wolf/cat/horse/etc.
	boolean config_pet_display_names;
	
	private Metrics metrics = null;	
	
	/**
	 * Order matters here. The folder must exist before loadConfiguration, because that ends by
	 * writing the file into it. Display names are applied last, since config_pet_display_names is
	 * only known after loading.
	 */
	public void onEnable(){
		// If Metrics fails to start, the plugin still enables; the IOException is dropped.
		try {
		    metrics = new Metrics(this);
		    metrics.start();
		} catch (IOException e) {
		}
		
		log("Registering events...");
		getServer().getPluginManager().registerEvents(this, this);
		
		log("Confirmining folders...");
		createDirectory(folderPath);
		
		log("Loading configuration...");
		loadConfiguration();
		
		log(getDescription().getName() + " " + getDescription().getVersion() + " enabled!");
		log("Made by " + ChatColor.GREEN + "Pawsmith" + ChatColor.RESET + " :)");
		
		// Pets that already exist are renamed once at startup. Later tames are handled by
		// onEntityTame.
		if(config_pet_display_names)
			setAllDisplayNamesOfWolvesAndCats();
	}
	
	public void onDisable(){
		log(getDescription().getName() + " " + getDescription().getVersion() + " disabled.");
		log("Made by " + ChatColor.GREEN + "Pawsmith" + ChatColor.RESET + " :)");		
	}
	
	void log(String msg){
		getServer().getConsoleSender().sendMessage("[PP] " + msg);
	}
	
	/**
	 * Names a freshly tamed wolf, ocelot or horse after its player tamer, for example "Steve's
	 * wolf". Non-player tamers and other entity types are left unnamed.
	 */
	public void onEntityTame(EntityTameEvent event){
		if(event.isCancelled())
			return;
		
		if(!config_pet_display_names)
			return;
		
		LivingEntity entity = event.getEntity();
		AnimalTamer tamer = event.getOwner();
		
		if(tamer instanceof Player){
			Player p = (Player) tamer;
			
			if(entity instanceof Wolf){
				entity.setCustomName(p.getName() + "'s wolf");
				entity.setCustomNameVisible(true);
			}else if(entity instanceof Ocelot){
				entity.setCustomName(p.getName() + "'s cat");
				entity.setCustomNameVisible(true);
			}else if(entity instanceof Horse){
				entity.setCustomName(p.getName() + "'s horse");
				entity.setCustomNameVisible(true);
			}
		}
	}
	
	/**
	 * Stops a player from mounting a tamed horse owned by someone else. The
	 * petprotect.ride.horse.other permission lets them through. Untamed horses are never blocked.
	 */
	@EventHandler
	public void onVehicleEnter(VehicleEnterEvent event){
		if(event.isCancelled())
			return;
		
		Entity entered = event.getEntered();
		if(entered instanceof Player){
			Player p = (Player) entered;
			Vehicle vehicle = event.getVehicle();
			if(vehicle instanceof Horse){
				Horse horse = (Horse) vehicle;
				if(horse.isTamed()){
					AnimalTamer tamer = horse.getOwner();
					
					// Ownership is decided by comparing names case-insensitively, not by comparing
					// player objects.
					if(!tamer.getName().equalsIgnoreCase(p.getName())){
						if(!p.hasPermission("petprotect.ride.horse.other")){
							sendLocale(p, locale_cancelled_horse_ride_other, "%p", tamer.getName());
							event.setCancelled(true);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same rule as onVehicleEnter, applied to opening a tamed horse's inventory. The holder must
	 * be the horse itself for the check to apply.
	 */
	@EventHandler
	public void onInventoryOpen(InventoryOpenEvent event){
		if(event.isCancelled())
			return;
		
		Inventory inv = event.getInventory();
		if(inv instanceof HorseInventory){
			HumanEntity human = event.getPlayer();
			if(human instanceof Player){
				Player p = (Player) human;
				InventoryHolder holder = inv.getHolder();
				if(holder instanceof Horse){
					Horse horse = (Horse) holder;
					if(horse.isTamed()){
						AnimalTamer tamer = horse.getOwner();
						
						if(!tamer.getName().equalsIgnoreCase(p.getName())){
							if(!p.hasPermission("petprotect.open.inventory.horse.other")){
								sendLocale(p, locale_cancelled_horse_open_inventory_other, "%p", tamer.getName());
								event.setCancelled(true);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Three kinds of damager are handled. A player, or a projectile shot by a player, hitting a
	 * tamed pet is checked against the own/other harm permissions. A tamed wolf or horse attacking
	 * is checked against pet-versus-pet and player-safety rules. Untamed targets are never
	 * protected.
	 */
	@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent event){
		if(event.isCancelled())
			return;
		
		Entity damager = event.getDamager();
		Entity damaged = event.getEntity();
		
		if(damager instanceof Player){
			Player damagerPlayer = (Player) damager;
			if(damaged instanceof Wolf){
				Wolf damagedWolf = (Wolf) damaged;
				if(damagedWolf.isTamed()){
					String ownerName = damagedWolf.getOwner().getName();
					// The owner is looked up by name so the check also works when the owner is
					// offline.
					OfflinePlayer offlineOwner = getServer().getOfflinePlayer(ownerName);
					if(offlineOwner.isOnline()){
						Player owner = offlineOwner.getPlayer();
						// Reference comparison is enough here, because both values are the live
						// Player objects the server hands out for online players.
						if(owner == damagerPlayer){
							if(!damagerPlayer.hasPermission("petprotect.harm.wolf.own")){
								event.setCancelled(true);
								sendLocale(damagerPlayer, locale_cancelled_wolf_harm_self);
							}
						}else{
							if(!damagerPlayer.hasPermission("petprotect.harm.wolf.other")){
								event.setCancelled(true);
								sendLocale(damagerPlayer, locale_cancelled_wolf_harm_other, "%p", owner.getName());
								// Only when the owner is online is the owner told who tried to
								// harm the pet. The offline branch below messages the attacker
								// alone.
								sendLocale(owner, locale_someone_harmed_wolf, "%p", damagerPlayer.getName());
							}
						}
					}else{
						if(!damagerPlayer.hasPermission("petprotect.harm.wolf.other")){
							event.setCancelled(true);
							sendLocale(damagerPlayer, locale_cancelled_wolf_harm_other, "%p", ownerName);
						}
					}
				}
			}else if(damaged instanceof Ocelot){
				Ocelot damagedOcelot = (Ocelot) damaged;
				if(damagedOcelot.isTamed()){
					String ownerName = damagedOcelot.getOwner().getName();
					OfflinePlayer offlineOwner = getServer().getOfflinePlayer(ownerName);
					if(offlineOwner.isOnline()){
						Player owner = offlineOwner.getPlayer();
						if(owner == damagerPlayer){
							if(!damagerPlayer.hasPermission("petprotect.harm.cat.own")){
								event.setCancelled(true);
								sendLocale(damagerPlayer, locale_cancelled_cat_harm_self);
							}
						}else{
							if(!damagerPlayer.hasPermission("petprotect.harm.cat.other")){
								event.setCancelled(true);
								sendLocale(damagerPlayer, locale_cancelled_cat_harm_other, "%p", owner.getName());
								sendLocale(owner, locale_someone_harmed_cat, "%p", damagerPlayer.getName());
							}
						}
					}else{
						if(!damagerPlayer.hasPermission("petprotect.harm.cat.other")){
							event.setCancelled(true);
							sendLocale(damagerPlayer, locale_cancelled_cat_harm_other, "%p", ownerName);
						}
					}
				}
			}else if(damaged instanceof Horse){
				Horse damagedHorse = (Horse) damaged;
				if(damagedHorse.isTamed()){
					String ownerName = damagedHorse.getOwner().getName();
					OfflinePlayer offlineOwner = getServer().getOfflinePlayer(ownerName);
					if(offlineOwner.isOnline()){
						Player owner = offlineOwner.getPlayer();
						if(owner == damagerPlayer){
							if(!damagerPlayer.hasPermission("petprotect.harm.horse.own")){
								event.setCancelled(true);
								sendLocale(damagerPlayer, locale_cancelled_horse_harm_self);
							}
						}else{
							if(!damagerPlayer.hasPermission("petprotect.harm.horse.other")){
								event.setCancelled(true);
								sendLocale(damagerPlayer, locale_cancelled_horse_harm_other, "%p", owner.getName());
								sendLocale(owner, locale_someone_harmed_horse, "%p", damagerPlayer.getName());
							}
						}
					}else{
						if(!damagerPlayer.hasPermission("petprotect.harm.horse.other")){
							event.setCancelled(true);
							sendLocale(damagerPlayer, locale_cancelled_horse_harm_other, "%p", ownerName);
						}
					}
				}
			}
		}else if(damager instanceof Projectile){
			Projectile damagerProjectile = (Projectile) damager;
			LivingEntity shooter = damagerProjectile.getShooter();
			if(shooter != null && shooter instanceof Player){
				Player damagerPlayer = (Player) shooter;
				if(damaged instanceof Wolf){
					Wolf damagedWolf = (Wolf) damaged;
					if(damagedWolf.isTamed()){
						String ownerName = damagedWolf.getOwner().getName();
						OfflinePlayer offlineOwner = getServer().getOfflinePlayer(ownerName);
						if(offlineOwner.isOnline()){
							Player owner = offlineOwner.getPlayer();
							if(owner == damagerPlayer){
								if(!damagerPlayer.hasPermission("petprotect.harm.wolf.own")){
									event.setCancelled(true);
									sendLocale(damagerPlayer, locale_cancelled_wolf_harm_self);
								}
							}else{
								if(!damagerPlayer.hasPermission("petprotect.harm.wolf.other")){
									event.setCancelled(true);
									sendLocale(damagerPlayer, locale_cancelled_wolf_harm_other, "%p", owner.getName());
									sendLocale(owner, locale_someone_harmed_wolf, "%p", damagerPlayer.getName());
								}
							}
						}else{
							if(!damagerPlayer.hasPermission("petprotect.harm.wolf.other")){
								event.setCancelled(true);
								sendLocale(damagerPlayer, locale_cancelled_wolf_harm_other, "%p", ownerName);
							}
						}
					}
				}else if(damaged instanceof Ocelot){
					Ocelot damagedOcelot = (Ocelot) damaged;
					if(damagedOcelot.isTamed()){
						String ownerName = damagedOcelot.getOwner().getName();
						OfflinePlayer offlineOwner = getServer().getOfflinePlayer(ownerName);
						if(offlineOwner.isOnline()){
							Player owner = offlineOwner.getPlayer();
							if(owner == damagerPlayer){
								if(!damagerPlayer.hasPermission("petprotect.harm.cat.own")){
									event.setCancelled(true);
									sendLocale(damagerPlayer, locale_cancelled_cat_harm_self);
								}
							}else{
								if(!damagerPlayer.hasPermission("petprotect.harm.cat.other")){
									event.setCancelled(true);
									sendLocale(damagerPlayer, locale_cancelled_cat_harm_other, "%p", owner.getName());
									sendLocale(owner, locale_someone_harmed_cat, "%p", damagerPlayer.getName());
								}
							}
						}else{
							if(!damagerPlayer.hasPermission("petprotect.harm.cat.other")){
								event.setCancelled(true);
								sendLocale(damagerPlayer, locale_cancelled_cat_harm_other, "%p", ownerName);
							}
						}
					}
				}else if(damaged instanceof Horse){
					Horse damagedHorse = (Horse) damaged;
					if(damagedHorse.isTamed()){
						String ownerName = damagedHorse.getOwner().getName();
						OfflinePlayer offlineOwner = getServer().getOfflinePlayer(ownerName);
						if(offlineOwner.isOnline()){
							Player owner = offlineOwner.getPlayer();
							if(owner == damagerPlayer){
								if(!damagerPlayer.hasPermission("petprotect.harm.horse.own")){
									event.setCancelled(true);
									sendLocale(damagerPlayer, locale_cancelled_horse_harm_self);
								}
							}else{
								if(!damagerPlayer.hasPermission("petprotect.harm.horse.other")){
									event.setCancelled(true);
									sendLocale(damagerPlayer, locale_cancelled_horse_harm_other, "%p", owner.getName());
									sendLocale(owner, locale_someone_harmed_horse, "%p", damagerPlayer.getName());
								}
							}
						}else{
							if(!damagerPlayer.hasPermission("petprotect.harm.horse.other")){
								event.setCancelled(true);
								sendLocale(damagerPlayer, locale_cancelled_horse_harm_other, "%p", ownerName);
							}
						}
					}
				}
			}
		}else if(damager instanceof Wolf){
			Wolf damagerWolf = (Wolf) damager;
			if(damagerWolf.isTamed()){
				if(damaged instanceof Player){
					Player damagedPlayer = (Player) damaged;
					if(damagedPlayer.hasPermission("petprotect.bites.safe")){
						event.setCancelled(true);
					}
				}else if(damaged instanceof Ocelot){
					Ocelot damagedOcelot = (Ocelot) damaged;
					if(damagedOcelot.isTamed()){
						if(!damagedOcelot.getOwner().getName().equalsIgnoreCase(damagerWolf.getOwner().getName()))
							event.setCancelled(true);
					}
				}else if(damaged instanceof Wolf){
					Wolf damagedWolf = (Wolf) damaged;
					if(damagedWolf.isTamed()){
						if(!damagedWolf.getOwner().getName().equalsIgnoreCase(damagerWolf.getOwner().getName()))
							event.setCancelled(true);
					}
				}else if(damaged instanceof Horse){
					Horse damagedHorse = (Horse) damaged;
					if(damagedHorse.isTamed()){
						if(!damagedHorse.getOwner().getName().equalsIgnoreCase(damagerWolf.getOwner().getName()))
							event.setCancelled(true);
					}
				}
			}
		}else if(damager instanceof Horse){
			Horse damagerHorse = (Horse) damager;
			if(damagerHorse.isTamed()){
				if(damaged instanceof Player){
					Player damagedPlayer = (Player) damaged;
					if(damagedPlayer.hasPermission("petprotect.stamping.safe")){
						event.setCancelled(true);
					}
				}else if(damaged instanceof Ocelot){
					Ocelot damagedOcelot = (Ocelot) damaged;
					if(damagedOcelot.isTamed()){
						if(!damagedOcelot.getOwner().getName().equalsIgnoreCase(damagerHorse.getOwner().getName()))
							event.setCancelled(true);
					}
				}else if(damaged instanceof Wolf){
					Wolf damagedWolf = (Wolf) damaged;
					if(damagedWolf.isTamed()){
						if(!damagedWolf.getOwner().getName().equalsIgnoreCase(damagerHorse.getOwner().getName()))
							event.setCancelled(true);
					}
				}else if(damaged instanceof Horse){
					Horse damagedHorse = (Horse) damaged;
					if(damagedHorse.isTamed()){
						if(!damagedHorse.getOwner().getName().equalsIgnoreCase(damagerHorse.getOwner().getName()))
							event.setCancelled(true);
					}
				}
			}
		}
	}
	
	/**
	 * Keeps tamed wolves from even choosing a bites.safe player as a target, so they do not chase
	 * players they could never damage.
	 */
	@EventHandler
	public void onEntityTarget(EntityTargetEvent event){
		if(event.isCancelled())
			return;
		
		Entity entity = event.getEntity();
		Entity target = event.getTarget();
		if(entity instanceof Wolf){
			if(target instanceof Player){
				Player p = (Player) target;
				if(p.hasPermission("petprotect.bites.safe")){
					Wolf wolf = (Wolf) entity;
					if(wolf.isTamed())
						event.setCancelled(true);
				}
			}
		}
	}
	
	/**
	 * Fires for every damage cause, including attacks already let through above. Each tamed pet
	 * type cancels exactly the causes in its configured set.
	 */
	@EventHandler
	public void onEntityDamage(EntityDamageEvent event){
		if(event.isCancelled())
			return;
		
		Entity entity = event.getEntity();
		if(entity instanceof Wolf){
			Wolf wolf = (Wolf) entity;
			if(wolf.isTamed()){
				DamageCause cause = event.getCause();
				if(preventedWolfCauses.contains(cause))
					event.setCancelled(true);
			}
		}else if(entity instanceof Ocelot){
			Ocelot ocelot = (Ocelot) entity;
			if(ocelot.isTamed()){
				DamageCause cause = event.getCause();
				if(preventedCatCauses.contains(cause))
					event.setCancelled(true);
			}
		}else if(entity instanceof Horse){
			Horse horse = (Horse) entity;
			if(horse.isTamed()){
				DamageCause cause = event.getCause();
				if(preventedHorseCauses.contains(cause))
					event.setCancelled(true);
			}
		}
	}
	
	/**
	 * Resets everything to defaults, overlays keys from the file, then rewrites the file from the
	 * resulting values. The rewrite keeps only known keys and the generated comments; any other
	 * lines are dropped.
	 */
	void loadConfiguration(){
		// Specify default locale
		locale_cancelled_wolf_harm_self = ChatColor.GRAY + "You are not allowed to harm your wolf.";
		locale_cancelled_wolf_harm_other = ChatColor.RED + "You are not allowed to harm this wolf!";
		locale_someone_harmed_wolf = ChatColor.GRAY + "Your wolf was protected from %p.";
		locale_cancelled_cat_harm_self = ChatColor.GRAY + "You are not allowed to harm your cat.";
		locale_cancelled_cat_harm_other = ChatColor.RED + "You are not allowed to harm this cat!";
		locale_someone_harmed_cat = ChatColor.GRAY + "Your cat was protected from %p.";
		locale_cancelled_horse_harm_self = ChatColor.GRAY + "You are not allowed to harm your horse.";
		locale_cancelled_horse_harm_other = ChatColor.RED + "You are not allowed to harm this horse!";
		locale_cancelled_horse_ride_other = ChatColor.RED + "You are not allowed to ride this horse!";
		locale_cancelled_horse_open_inventory_other = ChatColor.RED + "You are not allowed to open this horse's inventory!";		
		locale_someone_harmed_horse = ChatColor.GRAY + "Your horse was protected from %p.";
		
		// Default configuration
		preventedWolfCauses = new HashSet<DamageCause>();
		preventedCatCauses = new HashSet<DamageCause>();
		preventedHorseCauses = new HashSet<DamageCause>();
		config_pet_display_names = false;
		
		// File to load from
		String fname = configurationFilePath;
		File target_file = new File(fname);
		
		if(target_file.exists()){
			// Create a reading stream for the file here
			BufferedReader stream = createReadStream(fname);
			try{
				// Read file line-by-line
				String line = stream.readLine();
				// The do/while(false) block exists so each "break" skips straight to reading the
				// next line.
				while(line != null){
					do{
						// Skip any comments
						if(line.startsWith("#"))
							break;
						// Skip blank lines
						if(line.isEmpty() || line == "")
							break;
						// Skip lines not containing =
						if(!line.contains("="))
							break;
						// Find the = to distinguish between key and value
						int pos = line.indexOf("=");
						if(pos != -1){
							// Retrieve the key (before =) and value (after =)
							String s1 = line.substring(0, pos);
							String s2 = line.substring(pos + 1, line.length());
							// Process the key and value as needed
							if(s1.equalsIgnoreCase("locale_cancelled_wolf_harm_self"))
								locale_cancelled_wolf_harm_self = s2;
							else if(s1.equalsIgnoreCase("locale_cancelled_wolf_harm_other"))
								locale_cancelled_wolf_harm_other = s2;
							else if(s1.equalsIgnoreCase("locale_someone_harmed_wolf"))
								locale_someone_harmed_wolf = s2;
							else if(s1.equalsIgnoreCase("locale_cancelled_cat_harm_self"))
								locale_cancelled_cat_harm_self = s2;
							else if(s1.equalsIgnoreCase("locale_cancelled_cat_harm_other"))
								locale_cancelled_cat_harm_other = s2;
							else if(s1.equalsIgnoreCase("locale_someone_harmed_cat"))
								locale_someone_harmed_cat = s2;
							else if(s1.equalsIgnoreCase("locale_cancelled_horse_harm_self"))
								locale_cancelled_horse_harm_self = s2;
							else if(s1.equalsIgnoreCase("locale_cancelled_horse_harm_other"))
								locale_cancelled_horse_harm_other = s2;
							else if(s1.equalsIgnoreCase("locale_cancelled_horse_ride_other"))
								locale_cancelled_horse_ride_other = s2;
							else if(s1.equalsIgnoreCase("locale_cancelled_horse_open_inventory_other"))
								locale_cancelled_horse_open_inventory_other = s2;
							else if(s1.equalsIgnoreCase("locale_someone_harmed_horse"))
								locale_someone_harmed_horse = s2;														
							else if(s1.equalsIgnoreCase("prevented_wolf_causes"))
								preventedWolfCauses = parseDamageCauses(s2);
							else if(s1.equalsIgnoreCase("prevented_cat_causes"))
								preventedCatCauses = parseDamageCauses(s2);
							else if(s1.equalsIgnoreCase("prevented_horse_causes"))
								preventedHorseCauses = parseDamageCauses(s2);
							else if(s1.equalsIgnoreCase("pet_display_names")){
								try{
									// Only "true" in any case yields true. Every other value,
									// including a typo, silently becomes false.
									config_pet_display_names = Boolean.parseBoolean(s2);
								}catch(Exception ex){}
							}
						}
					}while(false);
					// Read the next line then we cycle
					line = stream.readLine();
				}
			}catch(IOException e){
				log(ChatColor.RED + "Error while loading configuration");
			}
			// Close the reading stream
			try{
				stream.close();
			}catch(IOException e){
				log(ChatColor.RED + "Error while closing configuration loading stream");
			}
		}else{
			// Doesn't exist, we create it with default values
			log(ChatColor.YELLOW + "Configuration was not found, but will be created.");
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
		
		saveConfiguration();
	}
	
	/**
	 * Overwrites the whole file each time. Damage cause lists are written comma-separated with no
	 * spaces, matching what parseDamageCauses reads back. The order follows HashSet iteration, so
	 * it can differ between saves.
	 */
	void saveConfiguration(){
		String fname = configurationFilePath;
		File target_file = new File(fname);
		if(!target_file.exists()){
			try{
				target_file.createNewFile();
			}catch (IOException e1){
				log(ChatColor.RED + "Error while creating a file " + fname);
			}
		}
		
		PrintStream stream = createWriteStream(fname);
		
		stream.println("### Configuration file for PetProtect ###");
		stream.println("# Color codes start with §, for example §7");
		// This text says a lone "@" silences a message. sendLocale actually suppresses any message
		// that contains "@" anywhere.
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
		stream.println("pet_display_names=" + config_pet_display_names);
		
		stream.close();
	}
	
	void sendLocale(Player p, String localeMessage){
		if(!localeMessage.contains("@"))
			p.sendMessage(localeMessage); 
	}
	/**
	 * args are placeholder/value pairs, such as "%p", name. An odd count throws on the missing
	 * value. Each placeholder goes to String.replaceAll, so it is read as a regular expression and
	 * the value as a replacement string.
	 */
	void sendLocale(Player p, String localeMessage, String ... args){
		String result = localeMessage;
		for(int i=0;i<args.length;i+=2){
			result = result.replaceAll(args[i], args[i+1]);
		}
		sendLocale(p, result);
	}

	/**
	 * Returns null when the file cannot be opened, after logging.
	 */
	BufferedReader createReadStream(String filename){
		BufferedReader din = null;
		try{
			FileInputStream fin = new FileInputStream(filename);
			din = new BufferedReader(new InputStreamReader(fin));
		}catch(IOException e){
			log(ChatColor.RED + "Error while creating read stream for " + filename);
		}
		return din;
	}
	
	/**
	 * Returns null when the file cannot be opened, after logging.
	 */
	PrintStream createWriteStream(String filename){
		PrintStream ps = null;
		try{
			FileOutputStream fout = new FileOutputStream(filename);
			ps = new PrintStream(fout);
		}catch(IOException e){
			log(ChatColor.RED + "Error while creating write stream for " + filename);
		}
		return ps;
	}
	
	/**
	 * Joins cause names with commas. An empty set gives an empty string, which parseDamageCauses
	 * reads back as an empty set.
	 */
	String getDamageCausesString(Iterable<DamageCause> causes){
		String result = "";
		Iterator<DamageCause> i = causes.iterator();
		boolean first = true;
		while(i.hasNext()){			
			if(!first){
				result += ",";
			}else{
				first = false;
			}
			result += i.next().name();
		}
		return result;
	}
	
	/**
	 * Array form, used to list every DamageCause as the allowed values in the file comments.
	 */
	String getDamageCausesString(DamageCause[] causes){
		String result = "";
		for(int i=0;i<causes.length;i++){			
			if(i > 0)
				result += ",";
			result += causes[i].name();
		}
		return result;
	}	
	
	void createDirectory(String path){
	    File dir = new File(path);
	    if(!dir.exists())
	      dir.mkdirs();
	}	
	
	/**
	 * Names are upper-cased before lookup, so "fall" works. Unknown or space-padded names, for
	 * example " FALL", are silently dropped. Duplicates collapse into the set.
	 */
	HashSet<DamageCause> parseDamageCauses(String str){
		HashSet<DamageCause> result = new HashSet<DamageCause>();
		String[] ss1 = str.split(",");
		for(int i=0;i<ss1.length;i++){
			DamageCause cause = null;
			try{
				cause = DamageCause.valueOf(ss1[i].toUpperCase());
			}catch(Exception ex){}
			if(cause != null)
				result.add(cause);
		}
		return result;
	}
	
	/**
	 * Renames tamed horses as well as wolves and cats. It overwrites any existing custom name on
	 * every tamed pet owned by a player.
	 */
	void setAllDisplayNamesOfWolvesAndCats(){
		List<World> worldList = getServer().getWorlds();
		Iterator<World> worldIterator = worldList.iterator();
		while(worldIterator.hasNext()){
			World world = worldIterator.next();
			Collection<Wolf> wolfList = world.getEntitiesByClass(Wolf.class);
			Iterator<Wolf> wolfIterator = wolfList.iterator();
			while(wolfIterator.hasNext()){
				Wolf wolf = wolfIterator.next();

				if(wolf.isTamed()){
					AnimalTamer tamer = wolf.getOwner();
					if(tamer instanceof OfflinePlayer){
						OfflinePlayer op = (OfflinePlayer) tamer;
						wolf.setCustomName(op.getName() + "'s wolf");
						wolf.setCustomNameVisible(true);
					}
				}
			}
			
			Collection<Ocelot> catList = world.getEntitiesByClass(Ocelot.class);
			Iterator<Ocelot> catIterator = catList.iterator();
			while(catIterator.hasNext()){
				Ocelot cat = catIterator.next();
				
				if(cat.isTamed()){
					AnimalTamer tamer = cat.getOwner();
					if(tamer instanceof OfflinePlayer){
						OfflinePlayer op = (OfflinePlayer) tamer;
						cat.setCustomName(op.getName() + "'s cat");
						cat.setCustomNameVisible(true);
					}
				}
			}
			
			Collection<Horse> horseList = world.getEntitiesByClass(Horse.class);
			Iterator<Horse> horseIterator = horseList.iterator();
			while(horseIterator.hasNext()){
				Horse horse = horseIterator.next();
				if(horse.isTamed()){
					AnimalTamer tamer = horse.getOwner();
					if(tamer instanceof OfflinePlayer){
						OfflinePlayer op = (OfflinePlayer) tamer;
						horse.setCustomName(op.getName() + "'s horse");
						horse.setCustomNameVisible(true);
					}
				}
			}
		}
	}
	
}
