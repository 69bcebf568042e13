// Stand-in for an economy plug-in behind Vault: balances kept in memory, by player name.
package host;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.entity.Player;

public class MemoryEconomy implements Economy {
    private final Map<String, Double> balances = new HashMap<>();

    @Override
    public double getBalance(Player player) {
        return balances.getOrDefault(player.getName(), 0.0);
    }

    @Override
    public EconomyResponse depositPlayer(Player player, double amount) {
        if (!(amount >= 0)) {
            return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, "Cannot deposit a negative amount");
        }
        balances.merge(player.getName(), amount, Double::sum);
        return new EconomyResponse(amount, getBalance(player), EconomyResponse.ResponseType.SUCCESS, null);
    }
}
