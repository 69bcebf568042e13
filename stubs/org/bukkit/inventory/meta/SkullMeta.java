// Stand-in for the Bukkit server API: a player head's meta, with the profile that gives its skin.
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {
    private PlayerProfile ownerProfile;

    public PlayerProfile getOwnerProfile() {
        return ownerProfile;
    }

    public void setOwnerProfile(PlayerProfile profile) {
        ownerProfile = profile;
    }
}
