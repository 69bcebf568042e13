/*
 * Feeds fixed strings and config values to the parsers and the settings loader, and expects each
 * invalid input to come back as -1 or null. The roll checks use a seeded Random, so their counts
 * repeat between runs.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** Amount text, the mob entries' ranges, drops and rolls, and the settings' load. */
class ParsingTest {

    @Test
    void parseAmountReadsNumbersSuffixesAndCommas() {
        assertEquals(64, AmountParser.parseAmount("64"));
        assertEquals(1500, AmountParser.parseAmount("1.5k"));
        assertEquals(2_000_000, AmountParser.parseAmount(" 2M "));
        // Three billion is past Integer.MAX_VALUE, so the result must be a long.
        assertEquals(3_000_000_000L, AmountParser.parseAmount("3b"));
        assertEquals(1000, AmountParser.parseAmount("1,000"));
        assertEquals(2, AmountParser.parseAmount("2.9"));
        // Zero, a fraction under one, a negative, an exponent form and NaN all count as invalid,
        // and the entry's own text labels any failure.
        for (String invalid : new String[]{null, "", "  ", "k", "abc", "1x", "0", "0.5", "-5", "9e18", "NaN"}) {
            assertEquals(-1, AmountParser.parseAmount(invalid), String.valueOf(invalid));
        }
    }

    @Test
    void rangesAndDropsParseOnlyInTheirForm() {
        assertArrayEquals(new int[]{5, 5}, EntityConfig.parseRange("5"));
        assertArrayEquals(new int[]{2, 4}, EntityConfig.parseRange(" 2-4 "));
        // Rejected here: a reversed range, a leading dash, letters, an open end, and a value too
        // large for an int.
        for (String invalid : new String[]{null, "", "4-2", "-1", "a-b", "1-", "99999999999"}) {
            assertNull(EntityConfig.parseRange(invalid), String.valueOf(invalid));
        }
        // The namespace prefix and lower case are both accepted for the material.
        EntityConfig.Drop drop = EntityConfig.parseDrop("minecraft:bone 0-2 50%");
        assertEquals(Material.BONE, drop.getMaterial());
        // Each entry lacks or breaks one part: the percent sign, a known non-air material, an
        // ordered range, a chance of at most 100, or the absence of a trailing token.
        for (String invalid : new String[]{"BONE 0-2", "BONE 0-2 50", "NOT_A_THING 1 50%", "AIR 1 50%",
                "BONE 2-1 50%", "BONE 1 150%", "BONE 1 x%", "BONE 1 50% extra"}) {
            assertNull(EntityConfig.parseDrop(invalid), invalid);
        }
    }

    @Test
    void rollsGiveEachMobItsRangeWithItsChance() {
        Random random = new Random(7);
        assertEquals(200, EntityConfig.parseDrop("BONE 2 100%").roll(100, random));
        assertEquals(0, EntityConfig.parseDrop("BONE 1-5 0%").roll(100, random));
        long half = EntityConfig.parseDrop("BONE 1 50%").roll(1000, random);
        assertTrue(half > 400 && half < 600, "about half of 1000: " + half);
        // The constructor's 2 and 4 act as a per-mob XP range, so 1000 mobs must land strictly
        // between 2000 and 4000.
        long xp = new EntityConfig("pig", "Pig", 2, 4, List.of()).roll(1000, random);
        assertTrue(xp > 2000 && xp < 4000, "between 2 and 4 each: " + xp);
    }

    @Test
    void settingsFallBackOnBadValuesSkipUnknownMaterialsAndNormalizeIds() {
        TestServer server = new TestServer();
        server.plugin().getConfig().set("spawners.break.mode", "sideways");
        server.plugin().getConfig().set("spawners.explosions", " drop ");
        server.plugin().getConfig().set("prices.NOT_A_THING", 5.0);
        server.plugin().getConfig().set("entities.minecraft:Pig", Map.of("xp", "many",
                "drops", List.of("PORKCHOP 1 100%", "NOPE 1 100%")));

        SpawnerSettings settings = server.plugin().getSpawnerSettings();
        settings.load();

        // An unknown break mode falls back to STACK, while the padded explosion value is trimmed
        // and matched as DROP.
        assertEquals(SpawnerSettings.BreakMode.STACK, settings.breakMode);
        assertEquals(SpawnerSettings.ExplosionMode.DROP, settings.explosionMode);
        assertEquals(11, settings.prices.size());
        EntityConfig pig = settings.getEntity("pig");
        assertEquals("Pig", pig.getName());
        // Only the PORKCHOP drop is kept, since NOPE names no material.
        assertEquals(1, pig.getDrops().size());
        // The xp value "many" cannot be read, so ten pigs yield 0 XP.
        assertEquals(0, pig.roll(10, new Random()));
        assertEquals("Cave Spider", settings.getEntityName("cave_spider"));
    }
}
