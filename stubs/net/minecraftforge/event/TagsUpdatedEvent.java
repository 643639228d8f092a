// Stand-in for Forge's tag reload event (net.minecraftforge.event.TagsUpdatedEvent): fired on the game bus after tags load.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TagsUpdatedEvent extends Event {
}
