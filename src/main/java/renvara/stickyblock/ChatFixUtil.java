package renvara.stickyblock;

import org.bukkit.entity.Player;

/**
 * Sends the plug-in's finished chat messages.
 */
public class ChatFixUtil {
        public static void sendMessage(Player player, String message) {
                player.sendMessage(message);
        }
}
