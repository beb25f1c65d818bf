/*
 * Drives PetProtect through JUnit the way a server would. Each test gets a fresh StandInServer
 * with players Alice and Bob, and may write a configuration file before start(). It then fires
 * Bukkit events through the plugin manager and checks the cancelled flag, the messages each player
 * received, pet names, or the rewritten configuration. Every event passes through callEvent, so
 * all registered listeners judge it, including this class once a test registers it as a listener.
 * The configuration has to be written before start(), because the tests expect PetProtect to read
 * it on enable and then rewrite it in normalised form.
 */
package me.garrivik.PetProtect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.Before;
import org.junit.Test;

import standin.StandInEntity;
import standin.StandInHorse;
import standin.StandInOcelot;
import standin.StandInPlayer;
import standin.StandInProjectile;
import standin.StandInServer;
import standin.StandInWolf;
import standin.StandInWorld;

// Each test runs PetProtect on the stand-in server, as a server would, in target/test-server
public class PetProtectTest implements Listener
{
	/**
	 * The path is relative, so it resolves against the working directory; the tests expect
	 * PetProtect to read and rewrite this same file.
	 */
	static final File CONFIGURATION = new File("plugins/PetProtect/configuration.txt");

	StandInServer server;
	StandInPlayer alice, bob;

	@Before
	public void newServer()
	{
		// Deleting it makes each test start from the defaults unless the test writes its own
		// lines; delete just returns false when the file is absent.
		CONFIGURATION.delete();
		server = new StandInServer();
		// Alice and Bob join with no permission names, and the tests rely on them lacking every
		// petprotect permission that is later granted to Carol.
		alice = server.join("Alice");
		bob = server.join("Bob");
	}

	<T extends Event> T fire(T event)
	{
		// Returns the same event object with its concrete type, so callers can read isCancelled
		// after every listener has run.
		server.getPluginManager().callEvent(event);
		return event;
	}

	boolean damageCancelled(StandInEntity entity, DamageCause cause)
	{
		// A damage event with no damager, as for a fall or drowning, so only the entity and the
		// cause decide the outcome.
		return fire(new EntityDamageEvent(entity, cause)).isCancelled();
	}

	EntityDamageByEntityEvent hit(Entity damager, StandInEntity damaged)
	{
		// The cause is always ENTITY_ATTACK; the damager may be a player, a projectile or a pet.
		return fire(new EntityDamageByEntityEvent(damager, damaged, DamageCause.ENTITY_ATTACK));
	}

	boolean hitCancelled(Entity damager, StandInEntity damaged)
	{
		return hit(damager, damaged).isCancelled();
	}

	static void writeConfiguration(String... lines) throws Exception
	{
		// The folder is missing on a first run, and Files.write creates the file but not its
		// parent folders.
		CONFIGURATION.getParentFile().mkdirs();
		Files.write(CONFIGURATION.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	static Map<String, String> readConfiguration() throws Exception
	{
		// Each line is split at its first '=', so "a=b=c" gives key "a" and value "b=c". Comment
		// lines and lines without '=' are skipped, and a repeated key keeps its last value.
		Map<String, String> values = new HashMap<String, String>();
		for (String line : Files.readAllLines(CONFIGURATION.toPath(), StandardCharsets.UTF_8))
		{
			if (!line.startsWith("#") && line.contains("="))
				values.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
		}
		return values;
	}

	static HashSet<String> causes(String list)
	{
		// Cause lists are compared as sets, so the order of the written causes does not matter.
		return new HashSet<String>(Arrays.asList(list.split(",")));
	}

	@Test
	public void startAndStopLogTheirLines() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// The stream auto-flushes in UTF-8 so every printed line reaches the buffer; the test
		// expects the plug-in's log lines on System.out.
		System.setOut(new PrintStream(console, true, "UTF-8"));
		try
		{
			server.start();
			server.stop();
		}
		finally
		{
			// Restored in finally so that a failing start cannot leave later output going into the
			// buffer.
			System.setOut(out);
		}
		String lines = console.toString("UTF-8");
		assertTrue(lines, lines.contains("[PP] PetProtect 1.0 enabled!"));
		assertTrue(lines, lines.contains("[PP] Made by "));
		assertTrue(lines, lines.contains("[PP] PetProtect 1.0 disabled."));
		// Starting the server is expected to create the plug-in's data folder.
		assertTrue(new File("plugins/PetProtect").isDirectory());
	}

	@Test
	public void firstStartWritesTheDefaults() throws Exception
	{
		server.start();
		Map<String, String> values = readConfiguration();
		// Concatenating a ChatColor inserts the section sign and colour code, so the stored
		// default already carries the colour.
		assertEquals(ChatColor.RED + "You are not allowed to harm this wolf!", values.get("locale_cancelled_wolf_harm_other"));
		assertEquals(ChatColor.GRAY + "Your horse was protected from %p.", values.get("locale_someone_harmed_horse"));
		assertEquals(causes("DROWNING,FALL,STARVATION,SUFFOCATION,SUICIDE,VOID"), causes(values.get("prevented_wolf_causes")));
		assertEquals(causes("DROWNING,FALL,STARVATION,SUFFOCATION,SUICIDE,VOID"), causes(values.get("prevented_cat_causes")));
		assertEquals(causes("STARVATION,SUFFOCATION,SUICIDE,VOID"), causes(values.get("prevented_horse_causes")));
		assertEquals("false", values.get("pet_display_names"));
		assertEquals("%p's cat", values.get("locale_custom_named_cat"));
	}

	@Test
	public void editedConfigurationIsReadAndRewritten() throws Exception
	{
		// The keys are in mixed case, "xyz" is not a cause, and the message value contains '='.
		// The test expects keys matched regardless of case, causes upper-cased with unknown ones
		// dropped, and the value kept whole after the first '='.
		writeConfiguration("# a comment", "", "PREVENTED_Wolf_Causes=fall,Void,xyz",
				"Locale_Cancelled_Horse_Ride_Other=a=b %p", "pet_display_names=yes");
		server.start();
		StandInWolf wolf = new StandInWolf(alice);
		assertTrue(damageCancelled(wolf, DamageCause.FALL));
		// Only FALL and VOID survive from the edited list, so DROWNING is let through here even
		// though it is a default cause.
		assertFalse(damageCancelled(wolf, DamageCause.DROWNING));
		// No cat key: cats are protected from nothing
		assertFalse(damageCancelled(new StandInOcelot(alice), DamageCause.FALL));
		assertTrue(fire(new VehicleEnterEvent(new StandInHorse(alice), bob)).isCancelled());
		// %p becomes the horse owner's name, so Bob sees "a=b Alice".
		assertEquals(Arrays.asList("a=b Alice"), bob.getMessages());
		Map<String, String> values = readConfiguration();
		assertEquals(causes("FALL,VOID"), causes(values.get("prevented_wolf_causes")));
		assertEquals("", values.get("prevented_cat_causes"));
		// On start the file is rewritten: the absent cat key is written empty, and "yes" is not
		// read as true.
		assertEquals("false", values.get("pet_display_names"));
	}

	@Test
	public void messageHoldingAtIsNotSent() throws Exception
	{
		// A message holding '@' anywhere, even "no@%p", is never sent, yet the hit is still
		// cancelled.
		writeConfiguration("locale_someone_harmed_wolf=@", "locale_cancelled_wolf_harm_other=no@%p");
		server.start();
		assertTrue(hitCancelled(alice, new StandInWolf(bob)));
		assertTrue(alice.getMessages().isEmpty());
		assertTrue(bob.getMessages().isEmpty());
	}

	@Test
	public void startNamesEveryPetOfAPlayer() throws Exception
	{
		// The horse's name template holds '@', so horses stay unnamed while the other pets get
		// names.
		writeConfiguration("pet_display_names=true", "locale_custom_named_horse=@");
		StandInWorld world = server.addWorld();
		StandInWolf wolf = new StandInWolf(alice);
		StandInOcelot cat = new StandInOcelot(server.getOfflinePlayer("Carol"));
		StandInWolf wild = new StandInWolf(null);
		StandInHorse horse = new StandInHorse(bob);
		// The pets are added before start(), so the naming done on enable finds them in the world.
		world.add(wolf);
		world.add(cat);
		world.add(wild);
		world.add(horse);
		server.start();
		assertEquals("Alice's wolf", wolf.getCustomName());
		assertTrue(wolf.isCustomNameVisible());
		// An offline owner's name is still used for the cat's name.
		assertEquals("Carol's cat", cat.getCustomName());
		// A wolf whose owner is null counts as wild and is left unnamed.
		assertNull(wild.getCustomName());
		assertNull(horse.getCustomName());
	}

	@Test
	public void tamingNamesThePet() throws Exception
	{
		writeConfiguration("pet_display_names=true");
		server.start();
		StandInHorse horse = new StandInHorse(null);
		// The horse has no owner yet; its name comes from the tamer carried by the event.
		fire(new EntityTameEvent(horse, alice));
		assertEquals("Alice's horse", horse.getCustomName());
		assertTrue(horse.isCustomNameVisible());
	}

	/**
	 * This handler only acts once a test registers this class; the test then expects a cancelled
	 * tame to leave the pet unnamed.
	 */
	@EventHandler
	public void cancelTaming(EntityTameEvent event)
	{
		event.setCancelled(true);
	}

	@Test
	public void tamingLeavesTheNameWhenCancelledOrNamesAreOff() throws Exception
	{
		writeConfiguration("pet_display_names=true");
		server.start();
		server.getPluginManager().registerEvents(this, null);
		StandInWolf wolf = new StandInWolf(null);
		fire(new EntityTameEvent(wolf, alice));
		assertNull(wolf.getCustomName());

		// newServer deletes the configuration and builds a server without this listener, so the
		// second start uses the defaults, where pet_display_names is false.
		newServer();
		server.start();
		fire(new EntityTameEvent(wolf, alice));
		assertNull(wolf.getCustomName());
	}

	@Test
	public void playersMayNotHarmPetsWithoutPermission() throws Exception
	{
		server.start();
		assertTrue(hit(alice, new StandInWolf(bob)).isCancelled());
		// The attacker gets a red refusal, and the owner, who is online, gets a grey notice naming
		// the attacker.
		assertEquals(Arrays.asList(ChatColor.RED + "You are not allowed to harm this wolf!"), alice.getMessages());
		assertEquals(Arrays.asList(ChatColor.GRAY + "Your wolf was protected from Alice."), bob.getMessages());
		// A plain entity is not a pet, so a fall is not blocked.
		assertFalse(damageCancelled(new StandInEntity(), DamageCause.FALL));

		assertTrue(hitCancelled(bob, new StandInHorse(bob)));
		// Index 1 is used because Bob's first message was the notice about his wolf. Harming his
		// own horse needs a ".own" permission that Bob lacks.
		assertEquals(ChatColor.GRAY + "You are not allowed to harm your horse.", bob.getMessages().get(1));
		// The permissions take the form petprotect.harm.<pet>.<own|other>. Carol may hit her own
		// cat and Bob's wolf, but not Bob's cat.
		StandInPlayer carol = server.join("Carol", "petprotect.harm.cat.own", "petprotect.harm.wolf.other");
		assertFalse(hitCancelled(carol, new StandInOcelot(carol)));
		assertFalse(hitCancelled(carol, new StandInWolf(bob)));
		assertTrue(hitCancelled(carol, new StandInOcelot(bob)));
	}

	@Test
	public void projectilesCountWhenAPlayerShotThem() throws Exception
	{
		server.start();
		assertTrue(hitCancelled(new StandInProjectile(alice), new StandInOcelot(bob)));
		assertEquals(Arrays.asList(ChatColor.GRAY + "Your cat was protected from Alice."), bob.getMessages());
		// A projectile with no shooter, or one shot by a non-player entity, is not treated as a
		// player's hit.
		assertFalse(hitCancelled(new StandInProjectile(null), new StandInOcelot(bob)));
		assertFalse(hitCancelled(new StandInProjectile(new StandInEntity()), new StandInWolf(bob)));
	}

	@Test
	public void offlineOwnerIsNotTold() throws Exception
	{
		server.start();
		assertTrue(hitCancelled(alice, new StandInHorse(server.getOfflinePlayer("Carol"))));
		assertEquals(Arrays.asList(ChatColor.RED + "You are not allowed to harm this horse!"), alice.getMessages());
		// Carol never joined, so no owner is online to be told; only the attacker gets a message.
		assertTrue(bob.getMessages().isEmpty());
	}

	// Same priority as PetProtect's onEntityDamageByEntity; the stand-in server runs it after that, by name
	@EventHandler
	public void uncancelHits(EntityDamageByEntityEvent event)
	{
		event.setCancelled(false);
	}

	@Test
	public void cancelledHitStaysCancelledWhenAListenerUncancelsIt() throws Exception
	{
		server.start();
		server.getPluginManager().registerEvents(this, null);
		// The wolf is wild, so PetProtect does not cancel the hit and uncancelHits leaves it
		// allowed.
		assertFalse(hit(alice, new StandInWolf(null)).isCancelled());
		// The test expects PetProtect to keep the hit on Bob's wolf cancelled even though
		// uncancelHits sets it to false.
		assertTrue(hit(alice, new StandInWolf(bob)).isCancelled());
	}

	@Test
	public void tamedWolvesAndHorsesSpareSafePlayersAndOthersPets() throws Exception
	{
		server.start();
		// bites.safe shields Carol from tamed wolves, and stamping.safe shields her from tamed
		// horses.
		StandInPlayer safe = server.join("Carol", "petprotect.bites.safe", "petprotect.stamping.safe");
		StandInWolf aliceWolf = new StandInWolf(alice);
		StandInHorse bobHorse = new StandInHorse(bob);
		assertTrue(hitCancelled(aliceWolf, safe));
		assertTrue(hitCancelled(bobHorse, safe));
		// A tamed pet may not hurt another owner's pet.
		assertTrue(hitCancelled(aliceWolf, new StandInOcelot(bob)));
		assertTrue(hitCancelled(bobHorse, new StandInWolf(alice)));
		assertFalse(hitCancelled(aliceWolf, bob));
		// Alice's wolf may hurt a horse of the same owner, and Bob's horse may hurt a wild cat.
		assertFalse(hitCancelled(aliceWolf, new StandInHorse(alice)));
		assertFalse(hitCancelled(bobHorse, new StandInOcelot(null)));
		// A wild wolf is not covered by bites.safe.
		assertFalse(hitCancelled(new StandInWolf(null), safe));
	}

	@Test
	public void tamedWolfCannotTargetSafePlayer() throws Exception
	{
		server.start();
		StandInPlayer safe = server.join("Carol", "petprotect.bites.safe");
		assertTrue(fire(new EntityTargetEvent(new StandInWolf(alice), safe)).isCancelled());
		assertFalse(fire(new EntityTargetEvent(new StandInWolf(alice), bob)).isCancelled());
		assertFalse(fire(new EntityTargetEvent(new StandInWolf(null), safe)).isCancelled());
	}

	@Test
	public void ridingAnothersHorseNeedsPermission() throws Exception
	{
		writeConfiguration("locale_cancelled_horse_ride_other=That is %p's horse");
		server.start();
		StandInHorse horse = new StandInHorse(bob);
		// The configured template replaces %p with the horse owner's name, Bob.
		assertTrue(fire(new VehicleEnterEvent(horse, alice)).isCancelled());
		assertEquals(Arrays.asList("That is Bob's horse"), alice.getMessages());
		assertFalse(fire(new VehicleEnterEvent(horse, bob)).isCancelled());
		assertFalse(fire(new VehicleEnterEvent(horse, server.join("Carol", "petprotect.ride.horse.other"))).isCancelled());
	}

	@Test
	public void openingAnothersHorseInventoryNeedsPermission() throws Exception
	{
		server.start();
		StandInHorse horse = new StandInHorse(bob);
		assertTrue(fire(new InventoryOpenEvent(alice, horse.getInventory())).isCancelled());
		assertEquals(Arrays.asList(ChatColor.RED + "You are not allowed to open this horse's inventory!"), alice.getMessages());
		assertFalse(fire(new InventoryOpenEvent(bob, horse.getInventory())).isCancelled());
		// A plain right-click is allowed; only a sneaking right-click on another's horse is
		// expected to be refused.
		assertFalse(fire(new PlayerInteractEntityEvent(alice, horse)).isCancelled());
		alice.setSneaking(true);
		assertTrue(fire(new PlayerInteractEntityEvent(alice, horse)).isCancelled());
		StandInPlayer carol = server.join("Carol", "petprotect.open.inventory.horse.other");
		carol.setSneaking(true);
		assertFalse(fire(new PlayerInteractEntityEvent(carol, horse)).isCancelled());
	}

	@Test
	public void dyeingAWolfNeedsPermission() throws Exception
	{
		server.start();
		// An ink sack in hand makes the right-click a dyeing attempt.
		alice.setItemInHand(new ItemStack(Material.INK_SACK));
		assertTrue(fire(new PlayerInteractEntityEvent(alice, new StandInWolf(bob))).isCancelled());
		assertTrue(fire(new PlayerInteractEntityEvent(alice, new StandInWolf(alice))).isCancelled());
		// Another's wolf gets the red message ending in "!", while one's own wolf gets the grey
		// message ending in ".", since Alice lacks the ".own" permission too.
		assertEquals(Arrays.asList(ChatColor.RED + "You are not allowed to dye this wolf!", ChatColor.GRAY + "You are not allowed to dye your wolf."), alice.getMessages());
		assertFalse(fire(new PlayerInteractEntityEvent(bob, new StandInWolf(bob))).isCancelled());
		StandInPlayer carol = server.join("Carol", "petprotect.dye.wolf.own");
		carol.setItemInHand(new ItemStack(Material.INK_SACK));
		assertFalse(fire(new PlayerInteractEntityEvent(carol, new StandInWolf(carol))).isCancelled());
		assertTrue(fire(new PlayerInteractEntityEvent(carol, new StandInWolf(bob))).isCancelled());
	}

	@Test
	public void petsTakeNoDamageOfPreventedCauses() throws Exception
	{
		server.start();
		assertTrue(damageCancelled(new StandInWolf(alice), DamageCause.DROWNING));
		assertTrue(damageCancelled(new StandInOcelot(alice), DamageCause.FALL));
		assertTrue(damageCancelled(new StandInHorse(alice), DamageCause.VOID));
		// FALL is not in the default horse list, and a wild wolf gets no protection at all.
		assertFalse(damageCancelled(new StandInHorse(alice), DamageCause.FALL));
		assertFalse(damageCancelled(new StandInWolf(null), DamageCause.DROWNING));
	}

	@Test
	public void sittingPetSitsAgainOneTickLater() throws Exception
	{
		server.start();
		StandInOcelot cat = new StandInOcelot(alice);
		cat.setSitting(true);
		assertTrue(damageCancelled(cat, DamageCause.FALL));
		cat.setSitting(false); // As the game makes a hurt pet stand up
		// The test expects PetProtect to schedule the re-sit one tick later, so it runs only when
		// the server ticks.
		server.tick();
		assertTrue(cat.isSitting());

		StandInWolf wolf = new StandInWolf(bob);
		wolf.setSitting(true);
		assertTrue(hit(alice, wolf).isCancelled());
		wolf.setSitting(false);
		server.tick();
		assertTrue(wolf.isSitting());
	}
}
