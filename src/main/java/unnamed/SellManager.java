package unnamed;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** Pays players through the server's economy (Vault), looked up each time it is needed. */
public final class SellManager {

    public boolean isEconomyReady() {
        return economy() != null;
    }

    /** False when there is no economy or it refused the payment. */
    public boolean depositMoney(Player player, double amount) {
        Economy economy = economy();
        return economy != null && economy.depositPlayer(player, amount).transactionSuccess();
    }

    /** An economy plugin may register after this one starts; without Vault there is none. */
    private static Economy economy() {
        try {
            return Bukkit.getServicesManager().load(Economy.class);
        } catch (NoClassDefFoundError noVault) {
            return null;
        }
    }
}
