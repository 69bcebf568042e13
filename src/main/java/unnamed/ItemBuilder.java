/*
 * Builds an ItemStack fluently. The constructor creates the stack and takes its meta, each setter
 * edits that one meta object, and build writes it back onto the stack. fromConfig maps the keys of
 * a configuration section onto those setters. Bad flag names, enchantments and textures are
 * skipped or logged instead of thrown.
 */
package unnamed;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.byebye.donutSpawners.DonutSpawners;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class ItemBuilder {
    private final ItemStack stack;
    private final ItemMeta meta;

    public ItemBuilder(Material material) {
        this.stack = new ItemStack(material);
        // The meta can be null for materials without item metadata. Every meta setter checks for
        // that, so such builders still produce a plain stack.
        this.meta = this.stack.getItemMeta();
    }

    public ItemBuilder name(String name) {
        if (meta != null && name != null) meta.setDisplayName(ChatText.colorize(name));
        return this;
    }

    public ItemBuilder lore(List<String> lore) {
        if (meta == null || lore == null) return this;
        List<String> colored = new ArrayList<>();
        // Each lore line is colorized on its own. A null list leaves any existing lore untouched.
        for (String line : lore) colored.add(ChatText.colorize(line));
        meta.setLore(colored);
        return this;
    }

    public ItemBuilder amount(int amount) {
        // The amount goes onto the stack itself rather than the meta, so it applies even when the
        // meta is null.
        this.stack.setAmount(amount);
        return this;
    }

    public ItemBuilder customModelData(int data) {
        if (meta != null) meta.setCustomModelData(data);
        return this;
    }

    public ItemBuilder itemFlags(List<String> flags) {
        if (meta == null || flags == null) return this;
        for (String flag : flags) {
            try {
                // An unknown name makes valueOf throw IllegalArgumentException. It is caught per
                // flag, so one typo does not drop the other flags.
                meta.addItemFlags(ItemFlag.valueOf(flag.toUpperCase()));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return this;
    }

    public ItemBuilder glow(boolean glow) {
        if (meta == null || !glow) return this;
        try {
            // A level-1 enchantment plus HIDE_ENCHANTS gives the glint without visible enchant
            // text. The true argument lets the level bypass normal limits. If resolving the
            // constant throws, the lookup by the name "DURABILITY" is tried instead.
            Enchantment ench = Enchantment.UNBREAKING;
            if (ench != null) {
                meta.addEnchant(ench, 1, true);
            }
        } catch (Exception e) {
            try {
                Enchantment ench = Enchantment.getByName("DURABILITY");
                if (ench != null) {
                    meta.addEnchant(ench, 1, true);
                }
            } catch (Exception ignored) {
            }
        }
        // HIDE_ENCHANTS is added even when neither enchantment lookup succeeded.
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        return this;
    }

    public ItemBuilder enchant(String name, int level) {
        if (meta == null) return this;
        try {
            // The name is uppercased before lookup. When "DURABILITY" resolves to nothing,
            // UNBREAKING is used instead. Any exception, including a null name, leaves the item
            // unchanged.
            Enchantment ench = Enchantment.getByName(name.toUpperCase());
            if (ench == null && name.equalsIgnoreCase("DURABILITY")) {
                ench = Enchantment.UNBREAKING;
            }
            if (ench != null) meta.addEnchant(ench, level, true);
        } catch (Exception ignored) {
        }
        return this;
    }

    public ItemBuilder skullTexture(String texture) {
        // Only skull metadata can carry a profile, so the texture is ignored for any other
        // material.
        if (!(meta instanceof SkullMeta) || texture == null || texture.isEmpty()) return this;
        try {
            // The texture value is base64 of JSON: {"textures":{"SKIN":{"url":"https://..."}}}
            String json = new String(Base64.getDecoder().decode(texture), StandardCharsets.UTF_8);
            // Only the first quoted value after a "url" field in the decoded JSON is used as the
            // skin address.
            Matcher matcher = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
            if (!matcher.find()) {
                DonutSpawners.getInstance().getLogger().warning("Skull texture value contained no skin URL; leaving the head blank.");
                return this;
            }

            // A random UUID gives each call a fresh profile, so two heads with the same texture
            // still get different profile ids.
            PlayerProfile profile = Bukkit.createPlayerProfile(UUID.randomUUID());
            PlayerTextures textures = profile.getTextures();
            textures.setSkin(URI.create(matcher.group(1)).toURL());
            profile.setTextures(textures);
            ((SkullMeta) meta).setOwnerProfile(profile);
        } catch (Exception e) {
            // Invalid base64, a malformed URL or a profile error all end here. The head stays
            // untextured and the builder is still returned.
            DonutSpawners.getInstance().getLogger().warning("Could not apply a skull texture: " + e.getMessage());
        }
        return this;
    }

    public static ItemBuilder fromConfig(ConfigurationSection section) {
        // A missing material defaults to "STONE". The name is uppercased and passed to
        // matchMaterial, and an unrecognised name also falls back to STONE.
        String mat = section.getString("material", "STONE").toUpperCase();
        Material material = Material.matchMaterial(mat);
        if (material == null) material = Material.STONE;

        ItemBuilder builder = new ItemBuilder(material);

        // Accept any of the common spellings of the display name.
        if (section.contains("name")) builder.name(section.getString("name"));
        else if (section.contains("displayName")) builder.name(section.getString("displayName"));
        else if (section.contains("display-name")) builder.name(section.getString("display-name"));

        // Each setter runs only when its key is present, so absent keys keep the stack's defaults.
        // A present "amount" that is not a number reads as 1.
        if (section.contains("lore")) builder.lore(section.getStringList("lore"));
        if (section.contains("amount")) builder.amount(section.getInt("amount", 1));
        if (section.contains("custom-model-data")) builder.customModelData(section.getInt("custom-model-data"));
        if (section.contains("flags")) builder.itemFlags(section.getStringList("flags"));
        if (section.contains("glow")) builder.glow(section.getBoolean("glow"));
        if (section.contains("texture")) builder.skullTexture(section.getString("texture"));

        if (section.contains("enchantments")) {
            ConfigurationSection enchSection = section.getConfigurationSection("enchantments");
            if (enchSection != null) {
                for (String key : enchSection.getKeys(false)) {
                    // Each child key is an enchantment name and its value is the level, so
                    // sharpness: 3 calls enchant("sharpness", 3). A non-integer value reads as
                    // level 0.
                    int level = enchSection.getInt(key);
                    builder.enchant(key, level);
                }
            }
        }

        return builder;
    }

    public ItemStack build() {
        // The same stack instance is returned on every call, and any later setter calls change
        // that stack's meta again on the next build.
        if (meta != null) stack.setItemMeta(meta);
        return stack;
    }
}
