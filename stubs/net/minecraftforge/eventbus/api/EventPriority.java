// Stand-in for Forge's listener priority (net.minecraftforge.eventbus.api.EventPriority): earlier constants run first.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
	HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
