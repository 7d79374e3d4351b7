/* Stand-in for the Bukkit API of a Minecraft server: only what the plugin calls. */
package org.bukkit.event.server;

public class PluginEnableEvent {
}
