// Stand-in for Forge's server stopped event (net.minecraftforge.event.server.ServerStoppedEvent).
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStoppedEvent extends Event {
}
