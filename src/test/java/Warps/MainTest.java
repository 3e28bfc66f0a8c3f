/*
 * Runs the warp plugin end to end by feeding console lines to an org.bukkit Server through run and
 * checking the text printed into out. start builds a new Server over the test's temporary folder
 * and loads the plugin from the test class path, so every test begins with no saved warps. Line
 * order matters: a player must join before a move or command line names them, and delayed warps
 * advance only on a "wait" line.
 */
package Warps;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the plugin through the stand-in server as players would, reading what it prints.
 */
public class MainTest {

	/**
	 * A fresh folder per test becomes the plugins folder, so saved config never carries over from
	 * one test to the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	@Before
	public void start() throws Exception{
		// The constructor also points Bukkit's static calls at this server, and autoflush makes
		// each println reach out at once.
		server = new Server(folder.getRoot(), new PrintStream(out, true));
		server.load(getClass().getClassLoader());
	}

	private String run(String... lines){
		// Cleared first, so each call returns only what its own lines printed.
		out.reset();
		for (String line : lines){
			server.run(line);
		}
		return out.toString();
	}

	@Test
	public void setListAndWarp() throws Exception{
		assertThat(run("join Alice warps.multiple.2", "move Alice world 10.7 70 -3.2", "Alice /warp set home"), containsString("Warp 'home' has been set."));
		// Worked example: the warp was set at 10.7 70 -3.2, and teleports print floored block
		// coordinates, so -3.2 shows as -4.
		assertThat(run("move Alice world 0 64 0", "Alice /warp home"), containsString("Alice teleported to world 10 70 -4"));
		String list = run("Alice /warp list");
		assertThat(list, containsString("***Your Warps (1/2)***"));
		assertThat(list, containsString("[home]"));

		run("move Alice world 0 64 0");
		Main.warpOther(Bukkit.getPlayer("Alice"), "home", "warp");
		assertEquals(10, Bukkit.getPlayer("Alice").getLocation().getBlockX());

		// A second Server over the same folder can list home only if the warp was written to disk.
		start();
		assertThat(run("join Alice warps.multiple.2", "Alice /warp list"), containsString("[home]"));
	}

	@Test
	public void setRules(){
		assertThat(run("join Alice warps.multiple.1", "Alice /warp set a:b"), containsString("Warp names cannot contain a colon ':'."));
		assertThat(run("Alice /warp set"), containsString("Usage: /warp set [warpName]"));
		run("Alice /warp set one");
		assertThat(run("Alice /warp set two"), containsString("You have exceeded your warp limit"));
		assertThat(run("join Bob warps.multiple.-1", "Bob /warp list"), containsString("(0/30)"));
	}

	@Test
	public void warpAndDeleteErrors(){
		assertThat(run("join Alice warps.multiple.2", "Alice /warp home"), containsString("Invalid. /warp usage"));
		run("Alice /warp set a", "Alice /warp set b");
		assertThat(run("Alice /warp c"), containsString("Warp 'c' doesn't exist"));
		assertThat(run("Alice /warp del a"), containsString("Warp 'a' has been deleted"));
		assertThat(run("Alice /warp delete b"), containsString("Warp 'b' has been deleted"));
		assertThat(run("Alice /warp del b"), containsString("Warp 'b' doesn't exist"));
		assertThat(run("Alice /warp list"), containsString("[]"));
		assertThat(run("Alice /warp"), containsString("Invalid /warp usage."));
	}

	@Test
	public void staffCommands(){
		run("join Bob warps.multiple.3", "move Bob world 5 70 5", "Bob /warp set base", "join Ann admin");
		String warpto = run("Ann /warpto Bob base");
		assertThat(warpto, containsString("Ann teleported to world 5 70 5"));
		assertThat(warpto, containsString("You have teleported to a warp of Bob. WarpName: base"));
		String list = run("Ann /listwarps Bob");
		// The header is expected to show the owner's name in lowercase, although the command typed
		// Bob.
		assertThat(list, containsString("***bob's Warps (1/3)***"));
		assertThat(list, containsString("[base]"));
		assertThat(list, not(containsString("Error occured")));

		// Bob leaves but stays among the known players, and the staff commands below are expected
		// to still reach his warps.
		run("quit Bob", "move Ann world 0 64 0");
		assertThat(run("Ann /warpto Bob base"), containsString("Ann teleported to world 5 70 5"));
		assertThat(run("Ann /warpto Bob nothere"), containsString("Bob has not set a warp under the name 'nothere'"));
		assertThat(run("Ann /warpto Bob"), containsString("/warpto {username} {warpname}"));
		assertThat(run("Ann /listwarps"), containsString("/listwarps {username}"));
		// An exact match proves that Cy, who joined with no permissions, sees only this line and
		// is not teleported.
		assertEquals("[Cy] Unknown command. Type ''/help'' for help.\n", run("join Cy", "Cy /warpto Bob base"));
	}

	@Test
	public void waitsWhenSomeoneIsNear(){
		// Bob joins at the default 0 64 0, right beside Alice, so her warp is delayed.
		run("join Alice warps.multiple.1", "move Alice world 100 64 100", "Alice /warp set far", "move Alice world 0 64 0", "join Bob");
		assertThat(run("Alice /warp far"), containsString("Someone is nearby. You will warp in 10 seconds!"));
		// 199 ticks and then 1 more show that the delayed teleport fires exactly 200 ticks after
		// the command.
		assertThat(run("wait 199"), not(containsString("teleported")));
		assertThat(run("wait 1"), containsString("Alice teleported to world 100 64 100"));

		run("move Alice world 0 64 0", "Alice /warp far");
		// Dropping Alice from Main.warpmove is expected to cancel the pending warp, so a full
		// delay prints nothing.
		Main.warpmove.remove("Alice");
		assertEquals("", run("wait 200"));

		assertThat(run("move Bob world 50 64 50", "Alice /warp far"), containsString("Alice teleported to world 100 64 100"));
	}
}
