package unnamed;

import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;

/** One mob's entry under entities: its name, the xp each mob gives and its drops. */
public final class EntityConfig {

    // "5" or "2-4"
    private static final Pattern RANGE = Pattern.compile("(\\d+)(?:\\s*-\\s*(\\d+))?");

    private final String id;
    private final String name;
    private final int minXp;
    private final int maxXp;
    private final List<Drop> drops;

    public EntityConfig(String id, String name, int minXp, int maxXp, List<Drop> drops) {
        this.id = id;
        this.name = name;
        this.minXp = minXp;
        this.maxXp = maxXp;
        this.drops = drops;
    }

    public String getName() {
        return name;
    }

    public List<Drop> getDrops() {
        return drops;
    }

    /** The xp of that many mobs, each giving min to max. */
    public long roll(long mobs, Random random) {
        return rollEach(mobs, minXp, maxXp, 100.0, random);
    }

    /** Each mob gives min to max with the chance (in percent). */
    private static long rollEach(long mobs, int min, int max, double chance, Random random) {
        long total = 0;
        for (long mob = 0; mob < mobs; mob++) {
            if (chance >= 100.0 || random.nextDouble() * 100.0 < chance) {
                total += min + random.nextLong((long) max - min + 1);
            }
        }
        return total;
    }

    /** "5" gives 5 to 5 and "2-4" gives 2 to 4; anything else, or a min above the max, gives null. */
    public static int[] parseRange(String text) {
        Matcher matcher = RANGE.matcher(text == null ? "" : text.trim());
        if (!matcher.matches()) {
            return null;
        }
        try {
            int min = Integer.parseInt(matcher.group(1));
            int max = matcher.group(2) == null ? min : Integer.parseInt(matcher.group(2));
            return min <= max ? new int[]{min, max} : null;
        } catch (NumberFormatException tooLarge) {
            return null;
        }
    }

    /** "MATERIAL min-max chance%", such as "BONE 0-2 100%"; null when it is not in that form. */
    public static Drop parseDrop(String text) {
        String[] parts = text == null ? new String[0] : text.trim().split("\\s+");
        if (parts.length != 3 || !parts[2].endsWith("%")) {
            return null;
        }
        Material material = Material.matchMaterial(parts[0]);
        int[] range = parseRange(parts[1]);
        double chance;
        try {
            chance = Double.parseDouble(parts[2].substring(0, parts[2].length() - 1));
        } catch (NumberFormatException invalid) {
            return null;
        }
        if (material == null || !material.isItem() || range == null || !(chance >= 0 && chance <= 100)) {
            return null;
        }
        return new Drop(material, range[0], range[1], chance);
    }

    /** One drop of a mob. */
    public static final class Drop {
        private final Material material;
        private final int min;
        private final int max;
        private final double chance;

        Drop(Material material, int min, int max, double chance) {
            this.material = material;
            this.min = min;
            this.max = max;
            this.chance = chance;
        }

        public Material getMaterial() {
            return material;
        }

        /** What that many mobs drop together. */
        public long roll(long mobs, Random random) {
            return rollEach(mobs, min, max, chance, random);
        }
    }
}
