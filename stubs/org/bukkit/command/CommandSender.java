/* Stand-in for the Bukkit API of a Minecraft server: only what the plugin calls. */
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);
}
