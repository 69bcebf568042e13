/*
 * Each test starts a fresh server with Alex online and a one-zombie stack at the origin. It then
 * calls the manager's collect and sell methods directly, and checks the player's XP, the economy
 * balance, the stack's storage and the last chat line.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Behind the license check: collecting banked XP, selling, and where the prices come from. */
class SellTest {

    TestServer server;
    Player alex;
    SpawnerData stack;

    @BeforeEach
    void start() {
        server = new TestServer();
        alex = server.join("Alex");
        stack = server.place(0, 64, 0, "zombie", 1);
    }

    @Test
    void collectingMovesTheBankedXpToThePlayer() {
        stack.storedXp = 50;
        server.manager().collectXp(alex, stack);
        assertEquals(50, alex.getTotalExperience());
        assertEquals(0, stack.getStoredXp());
        assertTrue(TestServer.lastMessage(alex).endsWith("Collected 50 XP."));

        server.manager().collectXp(alex, stack);
        assertEquals(50, alex.getTotalExperience());
        assertTrue(TestServer.lastMessage(alex).endsWith("There is no XP to collect."));
    }

    @Test
    void sellingPaysTheWorthAndEmptiesWhatWasSold() {
        stack.add(Material.ROTTEN_FLESH, 100);
        stack.add(Material.IRON_INGOT, 2);
        stack.add(Material.STONE, 5);

        // A null material with Long.MAX_VALUE sells every priced item, with no limit on the
        // amount.
        server.manager().sell(alex, stack, null, Long.MAX_VALUE);

        // Rotten flesh at 1.0 each gives 100, so the two iron ingots make up the other 20. The
        // stone has no price and stays in storage.
        assertEquals(120.0, Bukkit.getServicesManager().load(Economy.class).getBalance(alex));
        assertEquals(Map.of(Material.STONE, 5L), stack.getStorage());
        assertTrue(TestServer.lastMessage(alex).endsWith("Sold 102 items for $120."));
    }

    @Test
    void aSaleThatCannotBePaidLeavesTheStorageAsItWas() {
        // Stone alone has no price, so the first sale is refused before any payment is tried.
        stack.add(Material.STONE, 5);
        server.manager().sell(alex, stack, null, Long.MAX_VALUE);
        assertTrue(TestServer.lastMessage(alex).endsWith("There is nothing here that can be sold."));

        stack.add(Material.ROTTEN_FLESH, 10);
        // This economy's deposit always fails. It is registered at Highest priority, so the
        // services manager hands this one to the plug-in.
        Economy refusing = new Economy() {
            public double getBalance(Player player) {
                return 0;
            }

            public EconomyResponse depositPlayer(Player player, double amount) {
                return new EconomyResponse(0, 0, EconomyResponse.ResponseType.FAILURE, "closed");
            }
        };
        Bukkit.getServicesManager().register(Economy.class, refusing, null, ServicePriority.Highest);
        server.manager().sell(alex, stack, null, Long.MAX_VALUE);
        assertTrue(TestServer.lastMessage(alex).endsWith("The economy refused the payment; nothing was sold."));
        assertEquals(Map.of(Material.STONE, 5L, Material.ROTTEN_FLESH, 10L), stack.getStorage());

        Bukkit.getServicesManager().unregister(Economy.class, refusing);
        // Once the refusing economy is gone, a single material with a limit of 10 is tried, and
        // the storage is expected to stay unchanged.
        server.manager().sell(alex, stack, Material.ROTTEN_FLESH, 10);
        assertTrue(TestServer.lastMessage(alex).endsWith("Selling is unavailable: no economy plugin is installed."));
        assertEquals(Map.of(Material.STONE, 5L, Material.ROTTEN_FLESH, 10L), stack.getStorage());
    }

    @Test
    void pricesComeFromTheShopsMultiplierFilesWhenPresentElseFromTheConfig() throws IOException {
        SellPrices prices = server.plugin().getSellPrices();
        assertEquals(1.0, prices.sellPrice(Material.ROTTEN_FLESH));
        // The shop's price files are read from a folder beside the plug-in's own data folder.
        Path multiplier = server.plugin().getDataFolder().toPath().resolveSibling("DonutShop/Sell/Gui's/Multiplier");
        Files.createDirectories(multiplier);
        Files.writeString(multiplier.resolve("a.yml"), "allowed-types:\n  ROTTEN_FLESH:\n    price-per-unit: 3.0\n");
        // b.yml names the same material in lower case at 4.5 and gives STONE an explicit price of
        // zero.
        Files.writeString(multiplier.resolve("b.yml"), "allowed-types:\n  rotten_flesh:\n    price-per-unit: 4.5\n  STONE:\n    price-per-unit: 0\n");

        prices.reloadPrices();
        // 0.05 seconds is one tick, after which the reloaded shop prices are expected to be in
        // place.
        server.run("wait 0.05");
        assertEquals(4.5, prices.sellPrice(Material.ROTTEN_FLESH));
        // BONE is in neither file, so its config price of 1.5 still applies.
        assertEquals(1.5, prices.sellPrice(Material.BONE));
        assertEquals(0.0, prices.sellPrice(Material.STONE));

        server.set("worth.use-donutshop", false);
        // With the shop option off, the reload falls back to the config price without waiting a
        // tick.
        prices.reloadPrices();
        assertEquals(1.0, prices.sellPrice(Material.ROTTEN_FLESH));
    }
}
