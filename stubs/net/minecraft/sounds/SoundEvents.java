// Stand-in for Minecraft's vanilla sound events (net.minecraft.sounds.SoundEvents): only the ones this mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
	// hallucination sounds
	public static final SoundEvent f_11837_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "entity.enderman.stare"));
	public static final SoundEvent f_11899_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "ambient.cave"));
	// the portal frame shattering
	public static final SoundEvent f_12555_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "block.glass.break"));
}
