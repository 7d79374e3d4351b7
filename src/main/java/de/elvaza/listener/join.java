/*
 * Grants Bukkit permissions from YAML files when a player joins and sets them to false on quit. A
 * player's nodes are those of their group in groups.yml plus their own list from a userdata file
 * named by UUID. registerPerms also writes missing user defaults and falls back to the Default
 * group when the stored group is not in allgroups. createFile seeds groups.yml with that Default
 * group, its nodes and the allgroups list.
 */
package de.elvaza.listener;

import de.elvaza.main.Main;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.permissions.PermissionAttachment;

public class join implements Listener {

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		
		Player p = e.getPlayer();
		registerPerms(p);
		
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
	
		Player p = e.getPlayer();
		unregisterPerms(p);
		
	}
	
	@EventHandler
	public void onRegister(PluginEnableEvent e) {
	
		// This runs on every plugin enable event, and the exists check in createFile keeps repeats
		// from touching groups.yml.
		createFile();
		
	}
	
	public static void registerPerms(Player p) {
		
		// loadConfiguration yields an empty configuration when this file does not exist yet.
		File file = new File("plugins/MrPermission/userdata/" + p.getUniqueId() + ".yml");
		FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
		File filegroup = new File("plugins/MrPermission/groups.yml");
		FileConfiguration groupcfg = YamlConfiguration.loadConfiguration(filegroup);
		
		// Read before the defaults below are applied, so a first-time player has a null group here
		// and gets the Default group below.
		String ugroup = cfg.getString("Group");
		List<String> list = groupcfg.getStringList("Groups." + ugroup + ".Permissions");
		// This is also read before the defaults, so on a first join list2 is empty and help.help
		// is only granted personally from the next join on.
		List<String> list2 = cfg.getStringList("Permissions");
		List<String> alllist = groupcfg.getStringList("allgroups");
		
		cfg.addDefault("Group", "Spieler");
		cfg.addDefault("Permissions", List.of("help.help"));
		
		// copyDefaults writes Group and Permissions only where they are absent, leaving stored
		// values as they are.
		cfg.options().copyDefaults(true);
		try {
			cfg.save(file);
		}catch(IOException e) {
			e.printStackTrace();
		}
		
		// A group not listed under allgroups is replaced by the Default group from groups.yml, whose
		// permissions are granted instead.
		if(alllist.contains(ugroup)) {
			
		for(String i : list) {
			PermissionAttachment attachment = p.addAttachment(Main.getPlugin());  
			attachment.setPermission(i,true);
			}
		}else {
			cfg.set("Group", groupcfg.get("Default"));
			try {
				cfg.save(file);
			}catch(IOException e) {
				e.printStackTrace();
			}
			// list is rebuilt from the Default group, so the loop below grants that group's nodes
			// instead of the unknown group's.
			list = groupcfg.getStringList("Groups." + groupcfg.get("Default") + ".Permissions");
			for(String i : list) {
				PermissionAttachment attachment = p.addAttachment(Main.getPlugin());  
				attachment.setPermission(i,true);
				}
		}
		
		for(String i : list2) {
			PermissionAttachment attachment = p.addAttachment(Main.getPlugin());  
			attachment.setPermission(i,true);
		}
	
	}
	
	public static void unregisterPerms(Player p) {
		
		File file = new File("plugins/MrPermission/userdata/" + p.getUniqueId() + ".yml");
		FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
		File filegroup = new File("plugins/MrPermission/groups.yml");
		FileConfiguration groupcfg = YamlConfiguration.loadConfiguration(filegroup);
		
		String ugroup = cfg.getString("Group");
		List<String> list = groupcfg.getStringList("Groups." + ugroup + ".Permissions");
		List<String> list2 = cfg.getStringList("Permissions");
		
		
		// The group is read from the file as it stands now, so a group changed since join decides
		// which nodes are set to false.
		for(String i : list) {
			PermissionAttachment attachment = p.addAttachment(Main.getPlugin());  
			attachment.setPermission(i,false);
		}
		for(String i : list2) {
			PermissionAttachment attachment = p.addAttachment(Main.getPlugin());  
			attachment.setPermission(i,false);
		}
		
	}
	
	public static void reloadPerms(Player p) {
		// Unregister runs first, so the old nodes are negated before the current file's nodes are
		// set true again.
		unregisterPerms(p);
		registerPerms(p);
	}
	
	public void createFile() {
		
		File file = new File("plugins/MrPermission", "groups.yml");
		FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
		
		if(!file.exists()) {
			
			cfg.set("Default", "Spieler");
			cfg.set("Groups.Spieler.Permissions" , List.of("help.help"));
			cfg.set("allgroups", List.of("Spieler"));
		
			try {
				cfg.save(file);
			}catch (IOException e) {
				e.printStackTrace();
			}
			     
		     
		}
		
	}
	
}
