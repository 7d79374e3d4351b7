/* Stand-in for the Bukkit API of a Minecraft server: only what the plugin calls. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

	private File dataFolder;
	private final Map<String, PluginCommand> commands = new HashMap<>();

	/** Called by the server before onEnable, with the name and commands that plugin.yml declares. */
	public final void init(String name, Set<String> commandNames) {
		dataFolder = new File("plugins", name);
		for (String command : commandNames) {
			commands.put(command, new PluginCommand());
		}
	}

	/** Copies the bundled config.yml into the data folder when it is absent there. */
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (file.exists()) {
			return;
		}
		dataFolder.mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
			Files.copy(in, file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	@Override
	public void onEnable() {
	}

	@Override
	public void onDisable() {
	}
}
