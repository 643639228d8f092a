// Stand-in for the host mod's storm sky effects (nonamecrackers2.witherstormmod.client.event.WitherStormAmbienceEffects): the sky dims toward dusk as the nearest storm gets closer.
package nonamecrackers2.witherstormmod.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

public class WitherStormAmbienceEffects {
	private static final Vec3 STORM_SKY = new Vec3(0.2D, 0.15D, 0.25D);
	private static final double REACH = 512.0D;

	public static Vec3 modifySkyColor(Minecraft mc, Vec3 original, Vec3 camera, float partialTick) {
		return original.m_165921_(STORM_SKY, closeness(mc, camera));
	}

	public static float modifySkyDarken(Minecraft mc, Vec3 camera, float original, float partialTick) {
		return original * (1.0F - 0.5F * closeness(mc, camera));
	}

	// 1 at a storm, falling to 0 at REACH blocks from the nearest one.
	private static float closeness(Minecraft mc, Vec3 camera) {
		double nearest = REACH;
		if (mc.f_91073_ != null)
			for (Entity entity : mc.f_91073_.m_104735_())
				if (entity instanceof WitherStormEntity storm && storm.getPhase() > 0)
					nearest = Math.min(nearest, storm.m_20182_().m_82554_(camera));
		return (float) (1.0D - nearest / REACH);
	}
}
