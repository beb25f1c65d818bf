// Stand-in for the Bukkit API, which no registry reachable here serves: only what PetProtect calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface HumanEntity extends LivingEntity, AnimalTamer
{
	ItemStack getItemInHand();
}
