package de.elvaza;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elvaza.listener.join;
import de.elvaza.main.Main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import server.ConsoleServer;

/** Runs the plugin in the stand-in server, in target/server (Surefire's working directory). */
class MrPermissionTest {

	/**
	 * Kept so that restoreOut can put the real stream back after enable has replaced System.out.
	 */
	private final PrintStream stdout = System.out;
	/**
	 * Collects everything that the server and plugin print during a test; run slices it by byte
	 * offset rather than clearing it.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Replaced on each enable; the constructor also registers the new server with Bukkit, so
	 * Bukkit.getPlayer sees only the players who joined this instance.
	 */
	private ConsoleServer server;

	@BeforeEach
	void start() throws Exception {
		// Every test starts without plugins/MrPermission, so enable always writes config.yml and
		// groups.yml anew.
		if (Files.exists(Path.of("plugins"))) {
			try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
				// Files.walk lists a folder before its contents, so reverse order deletes the
				// files first; File::delete cannot remove a folder that still has entries.
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		enable();
		// Alice is made operator after her join, so she passes every permission check, while Bob
		// gets the NoPerms replies.
		run("join Alice", "op Alice", "join Bob");
	}

	@AfterEach
	void restoreOut() {
		// Runs even when a test fails, so output stops going into this test's buffer.
		System.setOut(stdout);
	}

	private void enable() throws Exception {
		// The server is built on this same stream, so the plugin's System.out prints and the
		// server's replies share one buffer.
		System.setOut(new PrintStream(out, true, UTF_8));
		server = new ConsoleServer(System.out);
		server.enable();
	}

	/** Plays the console lines and returns what they printed. */
	private String run(String... lines) throws Exception {
		// If the buffer holds 120 bytes before the call and 160 after, bytes 120 to 159 are
		// returned.
		int from = out.size();
		for (String line : lines) {
			server.run(line);
		}
		return new String(out.toByteArray(), from, out.size() - from, UTF_8);
	}

	/** The line a player is sent for a message of config.yml. */
	private static String said(String player, String key) {
		// Drops each & together with the character after it, because the console prints no colour
		// codes; for example, '&cNein.' becomes "Nein.".
		return "[" + player + "] MrPermissions » " + Main.cfg.getString(key).replaceAll("&.", "") + "\n";
	}

	private static String file(String name) throws IOException {
		return Files.readString(Path.of("plugins/MrPermission", name));
	}

	private static String userdata(String player) throws IOException {
		return file("userdata/" + Bukkit.getPlayer(player).getUniqueId() + ".yml");
	}

	private static boolean has(String player, String permission) {
		// Only works for online players; after a quit Bukkit.getPlayer gives null here.
		return Bukkit.getPlayer(player).hasPermission(permission);
	}

	@Test
	void startCopiesConfigAndWritesStarterGroups() throws Exception {
		// The buffer still holds everything printed since enable in start, so this line must come
		// first.
		assertTrue(out.toString(UTF_8).startsWith("Permissions loaded\n"));
		assertEquals(new String(Main.class.getResourceAsStream("/config.yml").readAllBytes(), UTF_8), file("config.yml"));
		assertEquals("Default: Spieler\nGroups:\n  Spieler:\n    Permissions:\n    - help.help\nallgroups:\n- Spieler\n", file("groups.yml"));
	}

	@Test
	void startKeepsEditedFiles() throws Exception {
		// Both files already exist from start; overwriting them and enabling again checks that the
		// plugin leaves edited files alone.
		Files.writeString(Path.of("plugins/MrPermission/config.yml"), "NoPerms: '&cNein.'\n");
		Files.writeString(Path.of("plugins/MrPermission/groups.yml"), "Default: Gast\n");
		enable();
		assertEquals("Default: Gast\n", file("groups.yml"));
		// The second server starts with no players, so Bob joins it again; as a non-operator he
		// gets the edited NoPerms text.
		assertEquals("[Bob] MrPermissions » Nein.\n", run("join Bob", "Bob /perm groups"));
	}

	@Test
	void joinWritesUserdataAndGrantsDefaultGroup() throws Exception {
		assertEquals("Group: Spieler\nPermissions:\n- help.help\n", userdata("Bob"));
		assertTrue(has("Bob", "help.help"));
	}

	@Test
	void joinKeepsListedGroupAndReplacesUnlisted() throws Exception {
		// Bob rejoins with Admin as his group and fly as his own permission; both survive because
		// Admin is listed.
		run("Alice /perm create Admin", "Alice /perm group Admin add admin.x", "Alice /perm add Bob fly",
				"Alice /perm group Admin set Bob", "quit Bob", "join Bob");
		assertTrue(has("Bob", "admin.x") && has("Bob", "fly"));
		// Once Admin is deleted, the next join falls back to the default group Spieler.
		run("Alice /perm delete Admin", "quit Bob", "join Bob");
		assertFalse(has("Bob", "admin.x"));
		assertTrue(userdata("Bob").startsWith("Group: Spieler"));
	}

	@Test
	void quitRevokesPermissions() throws Exception {
		run("Alice /perm add Bob fly");
		// Kept before the quit because the lookup gives null afterwards; the departed player
		// object still shows what its attachments hold.
		Player bob = Bukkit.getPlayer("Bob");
		run("quit Bob");
		assertFalse(bob.hasPermission("help.help") || bob.hasPermission("fly"));
	}

	@Test
	void permShowsCommandsOrCredit() throws Exception {
		assertTrue(run("Alice /perm").contains("[Alice] /perm group [Group] remove [Permission]\n"));
		assertEquals("[Bob] MrPermissions » Plugin coded by Devon.\n", run("Bob /perm"));
	}

	@Test
	void createKeepsStoredPermissions() throws Exception {
		// The stored group has no allgroups entry yet; create must keep chat and then list Gast.
		Files.writeString(Path.of("plugins/MrPermission/groups.yml"), "Groups:\n  Gast:\n    Permissions:\n    - chat\n");
		assertEquals(said("Alice", "SetGroupSuccess"), run("Alice /perm create Gast"));
		assertTrue(file("groups.yml").contains("    - chat\nallgroups:\n- Gast\n"));
	}

	@Test
	void deleteRemovesGroup() throws Exception {
		run("Alice /perm create Admin", "Alice /perm group Admin add admin.x");
		assertEquals(said("Alice", "DeleteGroupSuccess"), run("Alice /perm delete Admin"));
		assertFalse(file("groups.yml").contains("Admin"));
	}

	@Test
	void groupShowsPermissions() throws Exception {
		assertTrue(run("Alice /perm group Spieler").endsWith("[Alice] Gruppe: Spieler\n[Alice] Permissions:\n[Alice] - help.help\n"));
	}

	@Test
	void groupsListsAllGroups() throws Exception {
		run("Alice /perm create Admin");
		assertTrue(run("Alice /perm groups").endsWith("[Alice] Groups:\n[Alice] - Spieler\n[Alice] - Admin\n"));
	}

	@Test
	void playerShowsGroupAndPermissions() throws Exception {
		assertTrue(run("Alice /perm bob").endsWith("[Alice] Bob\n[Alice] Gruppe: Spieler\n[Alice] Permissions:\n[Alice] - help.help\n"));
	}

	@Test
	void addGrantsAndStores() throws Exception {
		assertEquals(said("Alice", "AddPermSuccess"), run("Alice /perm add Bob fly"));
		assertTrue(has("Bob", "fly"));
		assertTrue(userdata("Bob").endsWith("- fly\n"));
	}

	@Test
	void removeRevokesAndDrops() throws Exception {
		run("Alice /perm add Bob fly");
		assertEquals(said("Alice", "RemovePermSuccess"), run("Alice /perm remove Bob fly"));
		assertFalse(has("Bob", "fly"));
		assertFalse(userdata("Bob").contains("fly"));
	}

	@Test
	void groupSetSwapsGroupPermissions() throws Exception {
		// Bob rejoins so that Spieler's new chat is granted before the switch, which must then
		// take it away.
		run("Alice /perm group Spieler add chat", "quit Bob", "join Bob",
				"Alice /perm create Admin", "Alice /perm group Admin add admin.x");
		assertEquals(said("Alice", "GroupSetPlayerSuccess"), run("Alice /perm group Admin set Bob"));
		assertTrue(has("Bob", "admin.x") && !has("Bob", "chat"));
		assertTrue(userdata("Bob").startsWith("Group: Admin"));
	}

	@Test
	void groupAddStores() throws Exception {
		run("Alice /perm create Admin");
		assertEquals(said("Alice", "GroupAddPermSuccess"), run("Alice /perm group Admin add fly"));
		assertTrue(file("groups.yml").contains("  Admin:\n    Permissions:\n    - fly\n"));
	}

	@Test
	void groupRemoveDrops() throws Exception {
		run("Alice /perm create Admin", "Alice /perm group Admin add fly");
		assertEquals(said("Alice", "GroupRemovePermSuccess"), run("Alice /perm group Admin remove fly"));
		assertFalse(file("groups.yml").contains("fly"));
	}

	@Test
	void reloadPermsGrantsFromFiles() throws Exception {
		run("Alice /perm group Spieler add chat");
		// A group change does not reach players who are already online; reloadPerms reads the
		// files again.
		assertFalse(has("Bob", "chat"));
		join.reloadPerms(Bukkit.getPlayer("Bob"));
		assertTrue(has("Bob", "chat") && has("Bob", "help.help"));
	}

	@Test
	void missingPermissionGetsNoPerms() throws Exception {
		String[] forms = { "create X", "delete X", "group X", "groups", "Alice", "remove Alice x", "group X set Alice" };
		for (String form : forms) {
			// The form is passed as the assertion message, so a failure names the command.
			assertEquals(said("Bob", "NoPerms"), run("Bob /perm " + form), form);
		}
		assertEquals("[Bob] MrPermissions » Keine Rechte!\n", run("Bob /perm add Alice x"));
	}

	@Test
	void wrongFormsGetPleaseUse() throws Exception {
		// Trimmed so that the usage text can follow on the same line.
		String please = said("Alice", "PleaseUse").trim();
		// The argument count chooses the usage: two words give the create/delete hint, three the
		// add/remove hint, and four the two group lines.
		assertEquals(please + " /perm [create/delete] [Groupname]\n", run("Alice /perm x y"));
		assertEquals(please + " /perm [add/remove] [Player] [Permission]\n", run("Alice /perm x y z"));
		String group = please + " /perm group [Gruppenname] set [Spieler]\n" + please + " /perm group [Gruppenname] [add/remove] [Permission]\n";
		assertEquals(group, run("Alice /perm x y z w"));
		assertEquals(group, run("Alice /perm group y z w"));
	}

	@Test
	void consoleGetsNoReply() throws Exception {
		// The stub command prints "/perm" whenever onCommand returns false, so an empty result
		// also means the console's commands reported success.
		assertEquals("", run("perm", "perm groups", "perm create X"));
		assertFalse(file("groups.yml").contains("X"));
	}

	@Test
	void unknownGroupGetsGroupNotExist() throws Exception {
		String[] forms = { "delete X", "group X", "group X set Bob", "group X add x", "group X remove x" };
		for (String form : forms) {
			assertEquals(said("Alice", "GroupNotExist"), run("Alice /perm " + form), form);
		}
	}

	@Test
	void offlinePlayerGetsPlayerOffline() throws Exception {
		for (String form : new String[] { "Zed", "add Zed x", "remove Zed x" }) {
			assertEquals(said("Alice", "PlayerOffline"), run("Alice /perm " + form), form);
		}
		assertEquals("[Alice] MrPermissions » Der Spieler ist nicht online!\n", run("Alice /perm group X set Zed"));
	}

	@Test
	void duplicatesAreRefused() throws Exception {
		// Sets up each state that the following commands then try to create a second time.
		run("Alice /perm create Admin", "Alice /perm add Bob fly", "Alice /perm group Admin set Bob", "Alice /perm group Admin add x");
		assertEquals(said("Alice", "GroupAlreadyExists"), run("Alice /perm create Admin"));
		// startsWith, because more lines may follow the refusal.
		assertTrue(run("Alice /perm add Bob fly").startsWith(said("Alice", "PlayerAlreadyHasPerm")));
		assertTrue(run("Alice /perm remove Bob y").startsWith(said("Alice", "PlayerNotHasPerm")));
		assertEquals(said("Alice", "PlayerIsAlreadyInGroup"), run("Alice /perm group Admin set Bob"));
		assertEquals(said("Alice", "GroupAlreadyHasPerm"), run("Alice /perm group Admin add x"));
		assertEquals(said("Alice", "GroupNotHasPerm"), run("Alice /perm group Admin remove y"));
	}
}
