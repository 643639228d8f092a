// Stand-in for the host mod's tractor beam geometry (nonamecrackers2.witherstormmod.common.util.TractorBeamHelper): a straight ray from a head along its look.
package nonamecrackers2.witherstormmod.common.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

public class TractorBeamHelper {
	private static final double LENGTH = 270.0D;

	public static boolean isInsideTractorBeam(Entity entity, LivingEntity mob, double radius, int head) {
		return isInsideTractorBeam(entity.m_20182_(), mob, radius, head);
	}

	// Inside when the point lies along the beam's length and within radius of its axis.
	public static boolean isInsideTractorBeam(Vec3 point, LivingEntity mob, double radius, int head) {
		Vec3 origin = origin(mob, head);
		double along = point.m_82546_(origin).m_82526_(direction(mob, head));
		return along >= 0.0D && along <= length(mob, head) && calculateClosestPoint(point, mob, head, 0.0D).m_82554_(point) <= radius;
	}

	public static Vec3 calculateClosestPoint(Vec3 point, LivingEntity mob, int head) {
		return calculateClosestPoint(point, mob, head, 0.0D);
	}

	// The point on the beam axis nearest the given point, moved along the axis by offset and kept on the beam.
	public static Vec3 calculateClosestPoint(Vec3 point, LivingEntity mob, int head, double offset) {
		Vec3 origin = origin(mob, head);
		Vec3 direction = direction(mob, head);
		double along = Math.max(0.0D, Math.min(length(mob, head), point.m_82546_(origin).m_82526_(direction) + offset));
		return origin.m_82549_(direction.m_82490_(along));
	}

	private static Vec3 origin(LivingEntity mob, int head) {
		return mob instanceof WitherStormEntity storm ? storm.getHeadPos(head) : mob.m_146892_();
	}

	private static Vec3 direction(LivingEntity mob, int head) {
		if (mob instanceof WitherStormEntity storm)
			return storm.getViewVector(storm.getHeadXRot(head), storm.getHeadYRot(head), 1.0F);
		double pitch = Math.toRadians(mob.m_146909_());
		double yaw = Math.toRadians(-mob.m_146908_());
		return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
	}

	private static double length(LivingEntity mob, int head) {
		double cutoff = mob instanceof WitherStormEntity storm ? storm.getTractorBeamCutoffDistance(head) : -1.0D;
		return cutoff < 0.0D ? LENGTH : cutoff;
	}
}
