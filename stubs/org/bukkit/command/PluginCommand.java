/* Stand-in for the Bukkit API of a Minecraft server: only what the plugin calls. */
package org.bukkit.command;

public final class PluginCommand extends Command {

	private CommandExecutor executor;

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/** As a server does, a command that the executor reports unhandled answers with its usage. */
	public boolean execute(CommandSender sender, String commandLabel, String[] args) {
		boolean success = executor.onCommand(sender, this, commandLabel, args);
		if (!success) {
			sender.sendMessage("/" + commandLabel);
		}
		return success;
	}
}
