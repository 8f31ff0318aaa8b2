// Stand-in for the Bukkit API: a player who stands in a world, holds an item, has permissions and reads chat.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender {
    private final String name;
    private final Location location;
    private final PrintStream chat;
    private final Set<String> permissions = new HashSet<>();
    private ItemStack itemInHand = new ItemStack(0, 0);

    public Player(String name, Location location, PrintStream chat) {
        this.name = name;
        this.location = location;
        this.chat = chat;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /** A stack used up to nothing leaves the hand empty (type 0), as in the game. */
    public ItemStack getItemInHand() {
        if (itemInHand.getAmount() <= 0) {
            itemInHand = new ItemStack(0, 0);
        }
        return itemInHand;
    }

    public void setItemInHand(ItemStack item) {
        itemInHand = item;
    }

    public boolean hasPermission(String node) {
        return permissions.contains(node);
    }

    public void setPermission(String node, boolean value) {
        if (value) {
            permissions.add(node);
        } else {
            permissions.remove(node);
        }
    }

    @Override
    public void sendMessage(String message) {
        chat.println("[" + name + "] " + message);
    }
}
