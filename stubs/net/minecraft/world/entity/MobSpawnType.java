// Stand-in for Minecraft's spawn reasons (net.minecraft.world.entity.MobSpawnType): the reasons this mod compares.
package net.minecraft.world.entity;

public enum MobSpawnType {
	NATURAL, EVENT
}
