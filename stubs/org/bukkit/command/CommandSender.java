// Stand-in for the Bukkit server API: whoever runs a command and is sent messages.
package org.bukkit.command;

public interface CommandSender {
    String getName();

    void sendMessage(String message);

    boolean hasPermission(String permission);
}
