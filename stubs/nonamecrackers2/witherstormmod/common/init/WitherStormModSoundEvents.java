// Stand-in for the host mod's sound registry (nonamecrackers2.witherstormmod.common.init.WitherStormModSoundEvents): one shared event per sound, made on first use.
package nonamecrackers2.witherstormmod.common.init;

import java.util.function.Supplier;

import com.google.common.base.Suppliers;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class WitherStormModSoundEvents {
	public static final Supplier<SoundEvent> WITHER_STORM_GROWL = Suppliers.memoize(() -> SoundEvent.m_262824_(new ResourceLocation("witherstormmod", "wither_storm_growl")));
}
