// The README's example: the stand-in server loads PetProtect from plugin.yml in the folder it is
// started in, plays a few moves of two players and their pets, prints whether PetProtect
// cancelled each and the messages each player got, then disables it.
package standin;

import org.bukkit.Material;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.inventory.ItemStack;

public class Example
{
	public static void main(String[] args) throws Exception
	{
		StandInServer server = new StandInServer();
		StandInPlayer alice = server.join("Alice");
		StandInPlayer bob = server.join("Bob");
		StandInWolf aliceWolf = new StandInWolf(alice);
		StandInWolf bobWolf = new StandInWolf(bob);
		StandInHorse bobHorse = new StandInHorse(bob);
		StandInOcelot aliceCat = new StandInOcelot(alice);
		server.start();

		move(server, "Alice hits Bob's wolf", new EntityDamageByEntityEvent(alice, bobWolf, DamageCause.ENTITY_ATTACK), alice, bob);
		move(server, "Alice mounts Bob's horse", new VehicleEnterEvent(bobHorse, alice), alice, bob);
		move(server, "Alice's cat falls", new EntityDamageEvent(aliceCat, DamageCause.FALL), alice, bob);
		alice.setItemInHand(new ItemStack(Material.INK_SACK));
		move(server, "Alice dyes her own wolf", new PlayerInteractEntityEvent(alice, aliceWolf), alice, bob);

		server.stop();
	}

	// Delivers the event, then prints what PetProtect decided and what each player was told
	static void move(StandInServer server, String move, Cancellable event, StandInPlayer... players)
	{
		server.getPluginManager().callEvent((Event)event);
		System.out.println(move + ": " + (event.isCancelled() ? "cancelled" : "allowed"));
		for (StandInPlayer player : players)
		{
			for (String message : player.getMessages())
				System.out.println("  " + player.getName() + " got: " + message);
			player.getMessages().clear();
		}
	}
}
