/* Stand-in for the Bukkit API of a Minecraft server: only what the plugin calls. */
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

	/** The listener's @EventHandler methods receive the events of their parameter's type. */
	void registerEvents(Listener listener, Plugin plugin);
}
