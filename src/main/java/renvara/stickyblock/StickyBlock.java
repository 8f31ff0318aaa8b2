/*
 * Implements a Bukkit plugin that lets players mark blocks as sticky and moves those marks, and on
 * retraction the marked blocks themselves, when pistons push or pull them. A mark is "stick"
 * metadata on a block position, and blockList mirrors every mark as a locationToString key so it
 * can be written to a data file. onEnable creates the directories, reads the settings, reloads the
 * saved marks and then registers the handlers, so events only arrive once restored marks exist.
 * Marks are saved every 6000 ticks and again in onDisable, since the metadata itself lives only in
 * memory.
 */
package renvara.stickyblock;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class StickyBlock extends JavaPlugin implements Listener{
        
        /**
         * Shared logger that announces each save.
         */
        private static final Logger log = Logger.getLogger("Minecraft");
        private final HashMap<Player, Boolean> debugees = new HashMap<Player, Boolean>(); //debugees
        static String maindir = "plugins/stickyBlock/";
        static String  datadir = "plugins/stickyBlock/data/";
        static File settingsFile = new File("plugins/stickyBlock/settings.txt");                                    //the settings file.
        /**
         * How many positions the retract handler scans past the piston, 12 unless the settings
         * file gives another value.
         */
        private int blocks = 12;
        
        long time = 0;
        LinkedList<Block> pistons = new LinkedList<Block>();
        LinkedList<BlockFace> directions = new LinkedList<BlockFace>();
        /**
         * Lets the anonymous Runnables pass the plugin to metadata calls, where this would mean
         * the Runnable.
         */
        Plugin plugin = this;
        LinkedList<Boolean> stickyFlags = new LinkedList<Boolean>();

        /**
         * One locationToString key per marked block; handlers remove the old key and add the new
         * one whenever a mark moves, so a save follows the mark.
         */
        private LinkedList<String> blockList = new LinkedList<String>();
        // Saved lines whose world was not loaded at enable; they are written back as they are.
        private LinkedList<String> unloadedList = new LinkedList<String>();
        
       

        /**
         * Writes the marks a final time so changes made since the last periodic save are kept.
         */
        public void onDisable() { //When disabled
                log.info("Saving sticky blocks!");
                try {
                        File f = new File("plugins/stickyBlock/data/stickyBlocks.doNotEdit");
                        if (!f.exists()) {
                                f.createNewFile();
                        }
                        Settings s = new Settings();
                        // Each line comes from blockListSet, so marks that vanished from their
                        // blocks are dropped here.
                        s.setContents(f, s.stringFromList(blockListSet()));
                } catch (IOException e) {
                        e.printStackTrace();
                }
                log.info("StickyBlock was disabled!");
        }
        /**
         * mkdir does not create parents, so maindir has to exist before datadir is made inside it.
         */
        public void onEnable() { //When enabled
                (new File(maindir)).mkdir();
                (new File(datadir)).mkdir();
                // The settings file sits in maindir, which is why this runs after the directories
                // are created.
                setUpSettings();
                setUpStore();
                getServer().getPluginManager().registerEvents(this, this);
                PluginDescriptionFile pdfFile = this.getDescription();
                System.out.println(pdfFile.getName() + " version " + pdfFile.getVersion() + " is enabled!");
        }
        /**
         * Restores each saved line of the form "world/x/y/z/value" as metadata on its block, then
         * starts the periodic save.
         */
        private void setUpStore() {
                try {
                        File f = new File("plugins/stickyBlock/data/stickyBlocks.doNotEdit");
                        if (f.exists()) {
                                Settings s = new Settings();
                                LinkedList<String> l = s.listFromString(s.getContents(f));
                                String loc;
                                String[] parts;
                                for (String i : l) {
                                        parts = i.split("/");
                                        try {
                                                // A world that is not loaded yet cannot give a block
                                                // to mark, so the whole line is kept verbatim for
                                                // the next save.
                                                if (getServer().getWorld(parts[0]) == null) {
                                                        unloadedList.add(i);
                                                        continue;
                                                }
                                                // The location is rebuilt through getWorld and
                                                // Double.valueOf so the string has the same form
                                                // locationToString produces (for example "world/1.0/64.0/2.0").
                                                // blockList.remove only matches equal strings.
                                                // Entries that have fewer than five parts throw and
                                                // are skipped.
                                                loc = getServer().getWorld(parts[0]).getName() + "/" + Double.valueOf(parts[1]) + "/" + Double.valueOf(parts[2]) + "/" + Double.valueOf(parts[3]);
                                                // The metadata value is the fifth field as the
                                                // string read from the file.
                                                stringToLocation(loc).getBlock().setMetadata("stick", new FixedMetadataValue(this, parts[4]));
                                                blockList.add(loc);
                                        } catch (Exception e) {
                                        }
                                }
                        } else {
                                // On first run an empty store is created so later saves find the
                                // file.
                                f.createNewFile();
                        }
                } catch (IOException e) {
                        e.printStackTrace();
                }


                // The sync task runs on the server thread, so it reads blockList between event
                // handlers rather than during them; 6000 ticks is five minutes at the normal 20
                // ticks per second.
                getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {

                        @SuppressWarnings("unchecked")
                        public void run() {
                                try {
                                        log.info("Saving sticky blocks!");
                                        File f = new File("plugins/stickyBlock/data/stickyBlocks.doNotEdit");
                                        if (!f.exists()) {
                                                f.createNewFile();
                                        }
                                        Settings s = new Settings();
                                        s.setContents(f, s.stringFromList(blockListSet()));
                                } catch (IOException e) {
                                        e.printStackTrace();
                                }
                        }
                }, 6000L, 6000L);
        }
        /**
         * Builds the save lines as "world/x/y/z/63". Only locations whose block still carries the
         * mark, or whose world is not loaded, are written, and the stored value is always 63. The
         * lines of worlds that were not loaded at enable follow unchanged.
         */
        private LinkedList<String> blockListSet() {
                LinkedList<String> l = new LinkedList<String>();
                for (String o : blockList) {
                        // stringToLocation returns null for a string it cannot parse, and every entry here is
                        // expected to parse.
                        Location location = stringToLocation(o);
                        // Bukkit block metadata is held in memory only, which is why each mark has
                        // to be written out as a line.
                        if (location.getWorld() == null || !location.getBlock().getMetadata("stick").isEmpty()) {
                                l.add(o + "/" + 63);
                        }
                }
                // Lines for unloaded worlds are appended after the live entries, so they persist
                // until their world is loaded at a later enable.
                l.addAll(unloadedList);
                return l;
        }
        
        /**
         * Always returns false, so Bukkit replies with the command's usage text.
         */
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
                return false;
        }
        @EventHandler
        public void onBlockPistonExtendEvent(BlockPistonExtendEvent event) {

                // Returns when nothing is pushed, which also keeps get(size - 1) from failing on
                // an empty list.
                if (event.getBlocks().isEmpty()) {
                        return;
                }

                // Starts one step beyond the last listed pushed block and steps back toward the
                // piston getLength() times, so it checks every pushed block, the farthest first.
                // Going from the far end first means each mark is copied one step forward before
                // anything lands on its old block, so no mark is overwritten before it moves.
                Block block = event.getBlocks().get(event.getBlocks().size() - 1).getRelative(event.getDirection());

                // Example: a piston pushing east with blocks at x=11 and x=12 and a length of 2
                // starts at x=13, checks x=12 and then x=11.
                for (int k = event.getLength(); k > 0; k--) {
                        block = block.getRelative(event.getDirection().getOppositeFace());
                        if (block.hasMetadata("stick")) {
                                // The mark is held per position and does not travel with the
                                // block, so it is copied one step along the push and cleared at
                                // the old position.
                                blockList.remove(locationToString(block.getLocation()));
                                block.getRelative(event.getDirection()).setMetadata("stick", new FixedMetadataValue(this, block.getMetadata("stick").get(0).asInt()));
                                block.removeMetadata("stick", plugin);
                                blockList.add(locationToString(block.getRelative(event.getDirection()).getLocation()));
                        }
                }
        }
        /**
         * The inverse of stringToLocation. Block coordinates are whole numbers but are written as doubles,
         * such as "10.0".
         */
        private String locationToString(Location location) {
                // The location must have a world, since getWorld().getName() is called on it.
                return location.getWorld().getName() + "/" + location.getX() + "/" + location.getY() + "/" + location.getZ();
        }
        /**
         * Returns null if the string has fewer than four parts. An unknown world gives a Location
         * whose world is null.
         */
        private Location stringToLocation(String s) {
                String[] parts = s.split("/");
                try {
                        // getServer().getWorld returns null for a name it does not know, so the
                        // Location is built without a world.
                        return new Location(getServer().getWorld(parts[0]), Double.valueOf(parts[1]), Double.valueOf(parts[2]), Double.valueOf(parts[3]));
                } catch (Exception e) {
                }
                return null;
        }
        @EventHandler
        public void onBlockPistonRetractEvent(BlockPistonRetractEvent event) {
                
                    // pistons, directions and stickyFlags are parallel FIFO queues, one entry per retract event.
                    // The delayed task below pops the head of each one tick later, so entries are
                    // consumed in the order the events arrived.
                    pistons.add(event.getBlock());
                    // The head of each queue is consumed by the task scheduled below.
                    directions.add(event.getDirection());
                    
                    // a plain piston (id 33) does not pull the block in front of it
                    if (event.getBlock().getTypeId() == 33) {
                            stickyFlags.add(false);
                    } else {
                            stickyFlags.add(true);
                    }

                // The task runs one tick later, once the server has carried out the retraction.
                getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {

                        public void run() {

                                // Each retract event queues exactly one entry per list and
                                // schedules exactly one task, so taking the heads together keeps
                                // the three values of one event paired.
                                Boolean sticky = stickyFlags.getFirst();
                                Block block = pistons.getFirst();
                                BlockFace direction = directions.getFirst();
                                
                                stickyFlags.removeFirst();
                                pistons.removeFirst();
                                directions.removeFirst();
                                
                                // A sticky piston starts two steps out along direction; a mark
                                // found there is moved one step back toward the piston without
                                // touching block types.
                                if (sticky) {
                                        block = block.getRelative(direction);
                                        block = block.getRelative(direction);
                                        Block target;
                                        boolean pulled = false;
                                        if (block.hasMetadata("stick")) {
                                                target = block.getRelative(direction.getOppositeFace());
                                                target.setMetadata("stick", new FixedMetadataValue(plugin, block.getMetadata("stick").get(0).asInt()));
                                                block.removeMetadata("stick", plugin);
                                                blockList.remove(locationToString(block.getLocation()));
                                                blockList.add(locationToString(target.getLocation()));
                                                pulled = true;
                                        }
                                        // Checks up to blocks - 1 further positions. Each marked
                                        // one has its mark, type and data moved one step back and
                                        // its old position set to type id 0. The first unmarked
                                        // position ends the scan, and if anything was pulled it is
                                        // moved too. Example with blocks = 12, marks at distances
                                        // 2 and 3 and none at 4: the mark at 2 goes to 1, the
                                        // block at 3 goes to 2, the block at 4 goes to 3, then it
                                        // returns.
                                        for (int k = 0; k < blocks - 1; k++) {
                                                block = block.getRelative(direction);
                                                if (block.hasMetadata("stick")) {
                                                        target = block.getRelative(direction.getOppositeFace());
                                                        target.setMetadata("stick", new FixedMetadataValue(plugin, block.getMetadata("stick").get(0).asInt()));
                                                        block.removeMetadata("stick", plugin);
                                                        blockList.remove(locationToString(block.getLocation()));
                                                        blockList.add(locationToString(target.getLocation()));
                                                        // The type is copied before the source is set to 0,
                                                        // or the target would receive the cleared type.
                                                        target.setTypeId(block.getTypeId());
                                                        target.setData(block.getData());
                                                        block.setTypeId(0);
                                                        pulled = true;
                                                } else {
                                                        if (pulled) {
                                                                target = block.getRelative(direction.getOppositeFace());
                                                                target.setTypeId(block.getTypeId());
                                                                target.setData(block.getData());
                                                                block.setTypeId(0);
                                                        }
                                                        // Returns at the first unmarked block, so a gap in
                                                        // the marks stops the pull.
                                                        return;
                                                }

                                        }
                                } else {

                                        // For a plain piston the scan starts at distance 2 and
                                        // covers blocks positions. Unlike the sticky branch, the
                                        // first position also has its type moved, and if it is
                                        // unmarked nothing moves at all.
                                        block = block.getRelative(direction);
                                        Block target;
                                        boolean pulled = false;
                                        for (int k = 0; k < blocks; k++) {
                                                block = block.getRelative(direction);
                                                if (block.hasMetadata("stick")) {
                                                        target = block.getRelative(direction.getOppositeFace());
                                                        target.setMetadata("stick", new FixedMetadataValue(plugin, block.getMetadata("stick").get(0).asInt()));
                                                        block.removeMetadata("stick", plugin);
                                                        blockList.remove(locationToString(block.getLocation()));
                                                        blockList.add(locationToString(target.getLocation()));
                                                        target.setTypeId(block.getTypeId());
                                                        target.setData(block.getData());
                                                        block.setTypeId(0);
                                                        pulled = true;
                                                } else {
                                                        // One unmarked block after a pulled run is dragged
                                                        // along as well before the scan stops.
                                                        if (pulled) {
                                                                target = block.getRelative(direction.getOppositeFace());
                                                                target.setTypeId(block.getTypeId());
                                                                target.setData(block.getData());
                                                                block.setTypeId(0);
                                                        }
                                                        return;
                                                }

                                        }
                                }



                        }
                }, 1);
        }
        @EventHandler
        public void onBlockPlaceEvent(BlockPlaceEvent event) {
                // Metadata stays on the position, so a block placed where a marked block used to
                // be would otherwise inherit the mark. The blockList key remains but is dropped at
                // the next save because the mark is gone.
                if (event.getBlock().hasMetadata("stick")) {
                        event.getBlock().removeMetadata("stick", this);
                }
        }
        @EventHandler
        public void onPlayerInteract(PlayerInteractEvent event) {
                // Only a held item of type id 341 reacts: right-click marks a block and left-click
                // inspects it.
                if (event.getPlayer().getItemInHand().getTypeId() == 341) {
                        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                                // Marking needs sticky.set; players with sticky.free also keep
                                // their item.
                                if (event.getPlayer().hasPermission("sticky.set")) {
                                        if (event.getClickedBlock().hasMetadata("stick")) {
                                                badMsg("This block is already sticky!", event.getPlayer());
                                        } else {
                                                // Marking stores the int 63, matching the value
                                                // blockListSet writes.
                                                event.getClickedBlock().setMetadata("stick", new FixedMetadataValue(this, 63));
                                                if (!event.getPlayer().hasPermission("sticky.free")) {
                                                        // Takes one item from the stack; a stack of one is
                                                        // set to 0 instead of going through subtraction.
                                                        if (event.getPlayer().getItemInHand().getAmount() > 1) {
                                                                event.getPlayer().getItemInHand().setAmount(event.getPlayer().getItemInHand().getAmount() - 1);
                                                        } else {
                                                                event.getPlayer().getItemInHand().setAmount(0);
                                                        }
                                                }
                                                // The location is kept as a locationToString string so it can be
                                                // saved and later removed by the same key.
                                                blockList.add(locationToString(event.getClickedBlock().getLocation()));
                                                goodMsg("This sticks together ;)", event.getPlayer());
                                        }
                                } else {
                                        badMsg("You do not have the permissions to do that!", event.getPlayer());
                                }
                        } else if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
                                // Inspecting needs sticky.get and changes nothing.
                                if (event.getPlayer().hasPermission("sticky.get")) {
                                        if (event.getClickedBlock().hasMetadata("stick")) {
                                               goodMsg("This block is sticky!", event.getPlayer());
                                        } else {
                                                infoMsg("No slime to find here!", event.getPlayer());
                                        }
                                } else {
                                        badMsg("You do not have the permissions to do that!", event.getPlayer());
                                }
                        }                         
                }
        }
        @EventHandler
        public void onBlockFadeEvent(BlockFadeEvent event) {
              // A faded block loses its mark and key, so it is neither saved nor pulled by
              // pistons.
              if (event.getBlock().hasMetadata("stick")) {
                      event.getBlock().removeMetadata("stick", this);
                      if (blockList.contains(locationToString(event.getBlock().getLocation()))) {
                              blockList.remove(locationToString(event.getBlock().getLocation()));
                      }
              }
        }
        /**
         * Reads the Blocks setting from an existing non-empty file, otherwise writes a default
         * file holding the current value.
         */
        private void setUpSettings() {
                PluginDescriptionFile pdfFile = this.getDescription();
                Settings settingsReader = new Settings();
                if (settingsFile.exists() && !settingsReader.listFromString(settingsReader.getContents(settingsFile)).isEmpty()) {
                        Settings set = new Settings();
                        LinkedList<String> list = set.listFromString(set.getContents(settingsFile));
                        // The value is read from the third line, which is where the default file
                        // below writes "Blocks=12". A value that is not an integer makes parseInt
                        // throw out of onEnable before the store is loaded.
                        blocks = Integer.parseInt(list.get(2).split("=")[1]);
                } else {

                        try {
                                // createNewFile throws IOException if the directory cannot be
                                // written; it is only printed and blocks keeps its default.
                                settingsFile.createNewFile();
                                Settings set = new Settings();
                                LinkedList<String> list = new LinkedList<String>();

                                // The header and section lines fill the first two lines so that
                                // Blocks lands on the index read above.
                                list.add("# " + pdfFile.getName() + " " + pdfFile.getVersion() + " settings file #");
                                list.add("---General settings---");
                                list.add("Blocks=" + blocks);

                                set.setContents(settingsFile, set.stringFromList(list));
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                }
        }
        /**
         * Each message carries a dark green plugin prefix followed by text in a colour that sets
         * its tone, here green for success, and is sent through ChatFixUtil.sendMessage.
         */
        public void goodMsg(String string, Player player) {
                String out = ChatColor.DARK_GREEN + "<StickyBlock> " + ChatColor.GREEN + string;
                ChatFixUtil.sendMessage(player, out);

        }
        //Make it easier to return a Red message
        public void badMsg(String string, Player player) {
                String out = ChatColor.DARK_GREEN + "<StickyBlock> " + ChatColor.DARK_RED + string;
                ChatFixUtil.sendMessage(player, out);

        }
        /**
         * Grey marks neutral information, such as a block without a mark.
         */
        public void infoMsg(String string, Player player) {
                String out = ChatColor.DARK_GREEN + "<StickyBlock> " + ChatColor.GRAY + string;
                ChatFixUtil.sendMessage(player, out);
        }
}
