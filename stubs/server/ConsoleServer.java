/*
 * Stand-in for a Minecraft server, not a server: it enables the plugin that plugin.yml names as a
 * server does, then plays console lines against it (join NAME, op NAME, NAME /perm ARGS, perm ARGS,
 * quit NAME, stop). Its working directory is the server's folder.
 */
package server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer implements Server, PluginManager {

	private final PrintStream out;
	private final List<Listener> listeners = new ArrayList<>();
	private final Map<String, Player> players = new HashMap<>();
	private final CommandSender console = message -> print("CONSOLE", message);
	private JavaPlugin plugin;

	public ConsoleServer(PrintStream out) {
		this.out = out;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		ConsoleServer server = new ConsoleServer(System.out);
		server.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			server.run(line);
		}
		server.plugin.onDisable();
	}

	/** Creates the main class of plugin.yml, enables it and fires PluginEnableEvent. */
	@SuppressWarnings("unchecked")
	public void enable() throws Exception {
		Map<String, Object> description;
		try (InputStream in = ConsoleServer.class.getResourceAsStream("/plugin.yml")) {
			description = new Yaml().load(in);
		}
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init((String) description.get("name"), ((Map<String, Object>) description.get("commands")).keySet());
		plugin.onEnable();
		fire(new PluginEnableEvent());
	}

	public void run(String line) throws ReflectiveOperationException {
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("perm")) {
			plugin.getCommand("perm").execute(console, "perm", Arrays.copyOfRange(words, 1, words.length));
		} else if (words.length < 2 || !words[0].matches("join|op|quit") && !words[1].equals("/perm")) {
			out.println("Unknown line: " + line);
		} else if (words[0].equals("join")) {
			players.put(words[1].toLowerCase(), new ConsolePlayer(words[1]));
			fire(new PlayerJoinEvent(getPlayer(words[1])));
		} else if (!(getPlayer(words[1].equals("/perm") ? words[0] : words[1]) instanceof ConsolePlayer player)) {
			out.println("Not online: " + line);
		} else if (words[1].equals("/perm")) {
			plugin.getCommand("perm").execute(player, "perm", Arrays.copyOfRange(words, 2, words.length));
		} else if (words[0].equals("op")) {
			player.op = true;
		} else {
			fire(new PlayerQuitEvent(player));
			players.remove(words[1].toLowerCase());
		}
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public Player getPlayer(String name) {
		// Only an exact name, ignoring case, is found here; Bukkit.getPlayer on a real server also
		// falls back to an online player whose name starts with the given text.
		return players.get(name.toLowerCase());
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// The plugin argument is ignored, whereas a real server registers the listener under that
		// plugin.
		listeners.add(listener);
	}

	private void fire(Object event) throws ReflectiveOperationException {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				// Handlers run in listener registration order, without the event priorities that a
				// real server sorts by.
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					method.invoke(listener, event);
				}
			}
		}
	}

	/** One line for each line of the message, with the § codes taken out as a server console does. */
	private void print(String name, String message) {
		for (String line : message.split("\n")) {
			out.println("[" + name + "] " + line.replaceAll("(?i)§[0-9a-fk-or]", ""));
		}
	}

	private class ConsolePlayer implements Player {

		private final String name;
		private final List<PermissionAttachment> attachments = new ArrayList<>();
		private boolean op;

		ConsolePlayer(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		/** The offline-mode UUID, made from the name. */
		@Override
		public UUID getUniqueId() {
			return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public void sendMessage(String message) {
			print(name, message);
		}

		/** The value set last for the node by any attachment, else whether the player is an operator. */
		@Override
		public boolean hasPermission(String node) {
			for (int i = attachments.size() - 1; i >= 0; i--) {
				Boolean value = attachments.get(i).getPermissions().get(node);
				if (value != null) {
					return value;
				}
			}
			return op;
		}

		@Override
		public PermissionAttachment addAttachment(Plugin plugin) {
			PermissionAttachment attachment = new PermissionAttachment();
			attachments.add(attachment);
			return attachment;
		}
	}
}
