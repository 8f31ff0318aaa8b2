// Stand-in for a Bukkit server: loads the plug-ins in plugins/, holds the world "world" and the player
// "player" in it, and turns each console line into an action of that player, a piston's move or ticks.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Unlike a real server, time passes only on tick lines, and each line runs at once, on the
 * caller's thread.
 */
public class Console {
    private static final String USAGE = "usage: place X Y Z ID | hold ID AMOUNT | perm NODE on|off | right|left X Y Z"
            + " | push X Y Z FACE N | pull X Y Z FACE | fade X Y Z | tick [N] | look X Y Z | hand | /LABEL [ARGS] | stop";
    private final Server server = new Server();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PrintStream out;
    private final Player player;

    /** Starts the server in its working folder, which gets a plugins/ folder if it has none. */
    public Console(PrintStream out) {
        new File("plugins").mkdir();
        this.out = out;
        player = new Player("player", new Location(server.getWorld("world"), 0, 64, 0), out);
    }

    public static void main(String[] args) throws IOException {
        Console console = new Console(System.out);
        for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
            console.load(jar.toURI().toURL());
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        do {
            line = in.readLine();
        } while (console.execute(line == null ? "stop" : line));
    }

    /** Loads the plug-in in this jar or folder: its plugin.yml, then its main class, then onEnable. */
    public void load(URL location) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {location}, Console.class.getClassLoader());
            PluginDescriptionFile description;
            try (InputStream yml = loader.findResource("plugin.yml").openStream()) {
                description = new PluginDescriptionFile(yml);
            }
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(server, description);
            plugin.onEnable();
            plugins.add(plugin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Carries out one console line; returns false once the server has stopped. */
    public boolean execute(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
            case "place":
                Block placed = block(words);
                placed.setTypeId(Integer.parseInt(words[4]));
                placed.setData((byte) 0);
                // The new type is set before the event, and no listener can undo it, unlike
                // Bukkit, where a cancelled place event puts the old block back; the held item is
                // neither checked nor used.
                server.getPluginManager().callEvent(new BlockPlaceEvent(placed));
                break;
            case "hold":
                player.setItemInHand(new ItemStack(Integer.parseInt(words[1]), Integer.parseInt(words[2])));
                break;
            case "perm":
                if (!words[2].matches("on|off")) {
                    throw new IllegalArgumentException();
                }
                player.setPermission(words[1], words[2].equals("on"));
                break;
            case "right":
            case "left":
                Action action = words[0].equals("right") ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK;
                server.getPluginManager().callEvent(new PlayerInteractEvent(player, action, block(words)));
                break;
            case "push":
                push(block(words), BlockFace.valueOf(words[4]), Integer.parseInt(words[5]));
                break;
            case "pull":
                pull(block(words), BlockFace.valueOf(words[4]));
                break;
            case "fade":
                server.getPluginManager().callEvent(new BlockFadeEvent(block(words)));
                break;
            case "tick":
                for (int n = words.length > 1 ? Integer.parseInt(words[1]) : 1; n > 0; n--) {
                    server.getScheduler().tick();
                }
                break;
            case "look":
                out.println(words[1] + " " + words[2] + " " + words[3] + ": " + block(words));
                break;
            case "hand":
                out.println("hand: " + player.getItemInHand().getTypeId() + ", amount " + player.getItemInHand().getAmount());
                break;
            case "stop":
                for (JavaPlugin plugin : plugins) {
                    plugin.onDisable();
                }
                return false;
            default:
                command(words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        } catch (RuntimeException e) {
            out.println(USAGE);
        }
        return true;
    }

    private Block block(String[] words) {
        return server.getWorld("world").getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    /** The piston pushes the n blocks in front of it one step; one step out becomes air. */
    private void push(Block piston, BlockFace face, int n) {
        List<Block> blocks = new ArrayList<>();
        for (Block next = piston.getRelative(face); blocks.size() < n; next = next.getRelative(face)) {
            blocks.add(next);
        }
        server.getPluginManager().callEvent(new BlockPistonExtendEvent(piston, blocks, face));
        // The moves follow the event whatever listeners did, and the first block's old spot is
        // left as air, where a real server would put the piston head.
        for (int i = n - 1; i >= 0; i--) {
            move(blocks.get(i), blocks.get(i).getRelative(face));
        }
    }

    /** A sticky piston (type 29) pulls the block two steps out to one step out. */
    private void pull(Block piston, BlockFace face) {
        server.getPluginManager().callEvent(new BlockPistonRetractEvent(piston, face));
        if (piston.getTypeId() == 29) {
            move(piston.getRelative(face).getRelative(face), piston.getRelative(face));
        }
    }

    private static void move(Block from, Block to) {
        to.setTypeId(from.getTypeId());
        to.setData(from.getData());
        from.setTypeId(0);
        from.setData((byte) 0);
    }

    /** "/LABEL": the plug-in that declares the command runs it, and answers with its usage when it returns false. */
    private void command(String word, String[] args) {
        String label = word.startsWith("/") ? word.substring(1) : null;
        for (JavaPlugin plugin : plugins) {
            // Only a command's own name is looked up; aliases in plugin.yml are not, unlike
            // Bukkit.
            Map<String, Object> command = plugin.getDescription().getCommands().get(label);
            if (command != null) {
                if (!plugin.onCommand(player, new Command(), label, args)) {
                    player.sendMessage(String.valueOf(command.get("usage")).replace("<command>", label));
                }
                return;
            }
        }
        throw new IllegalArgumentException(word);
    }
}
