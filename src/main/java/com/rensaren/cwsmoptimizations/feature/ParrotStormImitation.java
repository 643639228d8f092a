/*
 * Plays a registered parrot sound near players targeted by a Wither Storm; register must add
 * SOUNDS to the mod event bus. Every 20 ticks, while the PARROTS rule is on, tick checks each
 * targeted player once and keeps a per-player next-sound time. The first sighting of a player only
 * schedules that time. Once the time has passed, one source is picked uniformly from eligible
 * nearby tame parrots and shoulder parrots, the sound plays there, and the time is rescheduled.
 */
package com.rensaren.cwsmoptimizations.feature;

import com.rensaren.cwsmoptimizations.StormLookup;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

public final class ParrotStormImitation
{
	private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "cwsmoptimizations");
	private static final RegistryObject<SoundEvent> IMITATION = ParrotStormImitation.SOUNDS.register("parrot_storm_imitation", () -> SoundEvent.m_262824_(new ResourceLocation("cwsmoptimizations", "parrot_storm_imitation")));
	
	public static void register(IEventBus bus)
	{
		SOUNDS.register(bus);
	}
	
	/**
	 * Weak keys drop a player's schedule once the player object is no longer referenced elsewhere.
	 */
	private static final Map<ServerPlayer, Long> nextSounds = new WeakHashMap<>();
	private static final Random random = new Random();
	
	public static boolean targets(WitherStormEntity storm, ServerPlayer owner)
	{
		// True only when this exact player is the storm's ultimate target, the storm's phase is
		// above 0 and both share a level.
		return storm.m_6084_() && !storm.isDeadOrPlayingDead() && storm.getPhase() > 0 && owner.m_6084_() && !owner.m_5833_() && storm.m_9236_() == owner.m_9236_() && storm.getUltimateTargetManager().map(m -> m.getUltimateTarget() == owner).orElse(false);
	}
	
	public static boolean eligible(Parrot parrot, ServerPlayer owner)
	{
		// Compares squared distances, so a range of 10 accepts parrots up to 100 squared blocks
		// away.
		return parrot.m_6095_() == EntityType.PARROT && parrot.m_6084_() && !parrot.m_20067_() && parrot.isTame() && owner.m_20148_().equals(parrot.getOwnerUUID()) && parrot.m_9236_() == owner.m_9236_() && parrot.m_20280_(owner) <= Math.pow(FeatureParameter.PARROT_RANGE.get(), 2);
	}
	
	public static boolean shoulder(CompoundTag tag, ServerPlayer owner)
	{
		// Reads a saved shoulder tag: it needs id minecraft:parrot, no Silent flag, and an Owner
		// UUID equal to the player's.
		return tag.m_128461_("id").equals("minecraft:parrot") && !tag.m_128471_("Silent") && tag.m_128403_("Owner") && tag.m_128342_("Owner").equals(owner.m_20148_());
	}
	
	public static SoundEvent sound(int phase)
	{
		return IMITATION.get();
	}
	
	public static Vec3 shoulderPosition(ServerPlayer owner, boolean left)
	{
		double yaw = Math.toRadians(owner.f_20883_);
		double offset = left ? 0.4 : -0.4;
		// Offsets 0.4 sideways along the yaw, positive for the left shoulder, and down 0.3, or 0.2
		// when crouching. At yaw 0 the left shoulder lies 0.4 along x.
		return owner.m_146892_().m_82520_(Math.cos(yaw) * offset, owner.isCrouching() ? -0.2 : -0.3, Math.sin(yaw) * offset);
	}
	
	private static int cooldown()
	{
		// Base cooldown plus a uniform extra of 0 to spread inclusive; a base of 600 and a spread
		// of 200 give 600 to 800.
		return FeatureParameter.PARROT_COOLDOWN.get() + random.nextInt(FeatureParameter.PARROT_SPREAD.get() + 1);
	}
	
	public static void tick(TickEvent.LevelTickEvent event)
	{
		if(event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level && level.m_46467_() % 20 == 0 && level.m_46469_().m_46207_(FeatureSettings.PARROTS))
		{
			long now = level.m_7654_().m_129921_();
			Set<UUID> visited = new HashSet<>();
			for(Entity entity : StormLookup.get(level))
			{
				if(!(entity instanceof WitherStormEntity storm))
					continue;
				LivingEntity target = storm.getUltimateTargetManager().map(m -> m.getUltimateTarget()).orElse(null);
				// visited ensures that a player targeted by two storms is handled only once per
				// pass.
				if(!(target instanceof ServerPlayer owner) || !targets(storm, owner) || !visited.add(owner.m_20148_()))
					continue;
				Long next = nextSounds.get(owner);
				// First sighting only schedules the sound
				if(next == null)
				{
					nextSounds.put(owner, now + cooldown());
					continue;
				}
				if(next > now)
					continue;
				List<Parrot> parrots = level.m_6443_(Parrot.class, owner.m_20191_().m_82400_(FeatureParameter.PARROT_RANGE.get()), p -> eligible(p, owner));
				int shoulders = (shoulder(owner.getShoulderEntityLeft(), owner) ? 1 : 0) + (shoulder(owner.getShoulderEntityRight(), owner) ? 1 : 0);
				int choices = parrots.size() + shoulders;
				if(choices == 0)
					continue;
				int pick = random.nextInt(choices);
				float volume = FeatureParameter.PARROT_VOLUME.get() / 100.0F;
				float pitch = 0.9F + random.nextFloat() * 0.2F;
				if(pick < parrots.size())
					level.playSound(null, parrots.get(pick), sound(storm.getPhase()), SoundSource.NEUTRAL, volume, pitch);
				else
				{
					// Pick index 0 past the parrots means the left shoulder only if it qualifies.
					// With two parrots and both shoulders, picks 2 and 3 are left and right. With
					// only the right shoulder, pick 2 plays at the right.
					boolean left = pick - parrots.size() == 0 && shoulder(owner.getShoulderEntityLeft(), owner);
					Vec3 pos = shoulderPosition(owner, left);
					level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, sound(storm.getPhase()), SoundSource.NEUTRAL, volume, pitch);
				}
				nextSounds.put(owner, now + cooldown());
			}
		}
	}
	
	private ParrotStormImitation() {}
}
