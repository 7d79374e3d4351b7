/* Stand-in for the Bukkit API of a Minecraft server: only what the plugin calls. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

public interface Player extends CommandSender {

	String getName();

	UUID getUniqueId();

	boolean hasPermission(String name);

	PermissionAttachment addAttachment(Plugin plugin);
}
