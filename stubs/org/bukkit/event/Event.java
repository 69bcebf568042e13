// Stand-in for the Bukkit server API: something that happened, handed to listeners. Any event can be
// cancelled here, which the server's cancellable events are.
package org.bukkit.event;

public abstract class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
