// Stand-in for Minecraft's targeting conditions (net.minecraft.world.entity.ai.targeting.TargetingConditions): handed through by the host mod.
package net.minecraft.world.entity.ai.targeting;

public class TargetingConditions {
}
