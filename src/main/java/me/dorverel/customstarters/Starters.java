/*
 * Gives each new player a trapped chest, and the first time a player places a trapped chest,
 * cancels the placement and hands out the numbered item kit under items in the config. A
 * claimed.<uuid> flag makes the kit one-time per player.
 */
package me.dorverel.customstarters;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Starters extends JavaPlugin implements Listener{
	/**
	 * Writes default config values to disk, then registers this class for its own event handlers.
	 */
	public void onEnable(){
		getConfig().options().copyDefaults(true);
		saveConfig();
		Bukkit.getPluginManager().registerEvents(this, this);
	}
	
	@EventHandler(priority=EventPriority.LOW)
	public void onPlayerJoin(PlayerJoinEvent pje){
		Player p = pje.getPlayer();
		if (!p.hasPlayedBefore()){
			p.getInventory().addItem(new ItemStack(Material.TRAPPED_CHEST));
		}
	}
	
	@EventHandler(priority = EventPriority.MONITOR) 
	public void onBlockPlace(BlockPlaceEvent event) {	
		Player p = event.getPlayer();
		try{
			if (event.getBlock().getType() == Material.TRAPPED_CHEST && !getConfig().getBoolean("claimed." + p.getUniqueId())){
				// The claim is saved before any item is built, so an entry that throws partway
				// still leaves the kit claimed.
				getConfig().set("claimed." + p.getUniqueId(), true);
				saveConfig();
				ItemStack chest = new ItemStack(event.getBlock().getType(), 1);
				// Cancelling keeps the chest in hand, so one is removed here to consume it.
				p.getInventory().removeItem(chest);
				event.setCancelled(true);
				// Only ends once a missing or malformed entry throws
				for (int i = 1; ; i++){
					if (!getConfig().isSet("items" + i)){
						Material material = Material.valueOf(getConfig().getString("items."
								+ i + ".material").toUpperCase());
						int amount = getConfig().getInt("items." + i + ".amount");
						ItemStack item = new ItemStack(material, amount);
						for (String ench : getConfig().getStringList("items." + i + ".enchantments")){
							// An entry such as "name:3" splits into the name and level 3; a
							// missing colon throws and ends the loop.
							String[] parts = ench.split(":");
							Enchantment enchantment = Enchantment.getByName(parts[0]);
							int level = Integer.parseInt(parts[1]);
							item.addUnsafeEnchantment(enchantment, level);
						}
						// addItem returns what did not fit, which is dropped at the player's
						// location.
						for (ItemStack left : p.getInventory().addItem(item).values()){
							p.getWorld().dropItem(p.getLocation(), left);
						}
						p.updateInventory();
					}
				}
			}
		}
		catch (Exception e){
			// Reached after the last configured item
		}
	}
}
