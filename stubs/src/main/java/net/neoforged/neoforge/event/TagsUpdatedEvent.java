// Stand-in for net.neoforged.neoforge.event.TagsUpdatedEvent (outside code not served here): only what the mod calls.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

/** Posted after tags were (re)loaded; the client gets it when the server sends its tags. */
public class TagsUpdatedEvent extends Event {
    private final boolean updateStaticData;

    public TagsUpdatedEvent(boolean updateStaticData) {
        this.updateStaticData = updateStaticData;
    }

    public boolean shouldUpdateStaticData() {
        return updateStaticData;
    }
}
