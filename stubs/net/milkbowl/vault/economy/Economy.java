// Stand-in for Vault's economy API: the service an economy plug-in registers.
package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

public interface Economy {
    double getBalance(Player player);

    EconomyResponse depositPlayer(Player player, double amount);
}
