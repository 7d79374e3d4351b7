/* Stand-in for the Bukkit API of a Minecraft server: only what the plugin calls. */
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {

	private static Server server;

	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	/** The online player of that name, ignoring case, else null. */
	public static Player getPlayer(String name) {
		// Exact names only here; Bukkit also matches a name prefix.
		return server.getPlayer(name);
	}
}
