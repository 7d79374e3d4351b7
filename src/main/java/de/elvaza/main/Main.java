/*
 * Plugin entry point: onEnable copies the default config, loads config.yml into the static cfg,
 * and stores the instance that join reads through getPlugin for its attachments. It then registers
 * the join listener and the perm command executor.
 */
package de.elvaza.main;

import de.elvaza.cmd.commands;
import de.elvaza.listener.join;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	public static File file;
	public static FileConfiguration cfg;
	public static Main plugin;
	public static String pr = "§7-----=== §eMrPermissions §7===-----";
	public static String prefix = "§6MrPermissions §8» §7";
	

	@Override
	public void onDisable() {
		
	}

	@Override
	public void onEnable() {
		saveDefaultConfig();
		file = new File("plugins/MrPermission", "config.yml");
		cfg = YamlConfiguration.loadConfiguration(file);
		System.out.println("Permissions loaded");
		// The instance is set before the listener is registered, so the handlers find a non-null
		// plugin.
		plugin = this;
		
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(new join(), this);
		
		getCommand("perm").setExecutor(new commands());
		
	}
	
	public static Main getPlugin() {
		return plugin;
	}
	
}
