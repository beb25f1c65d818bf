// Stand-in for the Bukkit API, which no registry reachable here serves: only what PetProtect calls.
package org.bukkit.entity;

import org.bukkit.inventory.InventoryHolder;

public interface Horse extends LivingEntity, Vehicle, InventoryHolder, Tameable
{
}
