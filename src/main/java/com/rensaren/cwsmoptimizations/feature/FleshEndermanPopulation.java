/*
 * Maintains a per-level population of ambient endermen that carry the tainted flesh block near
 * Wither Storms. join records each enderman tagged with MARKER as a weak reference keyed by UUID,
 * leave drops it, and clear empties every level. Every INTERVAL ticks, tick calls pulse. pulse
 * first runs maintain to prune or despawn tracked mobs, then tries to spawn at most one enderman
 * near a qualifying player. Each spawned mob is tagged with MARKER and BORN, so join picks it up
 * and maintain can measure its age.
 */
package com.rensaren.cwsmoptimizations.feature;

import com.rensaren.cwsmoptimizations.StormLookup;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.init.WitherStormModBlocks;

public final class FleshEndermanPopulation
{
	public static final int INTERVAL = 40;
	public static final int GLOBAL_LIMIT = 24;
	public static final int NEAR_LIMIT = 16;
	public static final int ATTEMPTS = 8;
	public static final String MARKER = "cwsmFleshAmbient";
	public static final String BORN = MARKER + "Born";
	private static final Random random = new Random();
	/**
	 * Weak keys let the map of an unloaded level be collected, and weak values mean tracking never
	 * keeps a mob alive. maintain drops any entry whose reference has cleared.
	 */
	private static final Map<ServerLevel, Map<UUID, WeakReference<EnderMan>>> loaded = new WeakHashMap<>();
	
	public static void join(EntityJoinLevelEvent event)
	{
		// Tracks every marked enderman that joins a server level, whether it was spawned by pulse
		// or loaded back in later; cancelled joins are ignored.
		if(!event.isCanceled() && event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof EnderMan mob && mob.getPersistentData().m_128471_(MARKER))
			loaded.computeIfAbsent(level, k -> new HashMap<>()).put(mob.m_20148_(), new WeakReference<>(mob));
	}
	
	public static void leave(EntityLeaveLevelEvent event)
	{
		Map<UUID, WeakReference<EnderMan>> mobs = loaded.get(event.getLevel());
		if(mobs != null)
			mobs.remove(event.getEntity().m_20148_());
	}
	
	public static void clear()
	{
		loaded.clear();
	}
	
	private static boolean carrier(EnderMan mob)
	{
		return mob.m_6084_() && mob.m_32530_() != null && mob.m_32530_().m_60713_(WitherStormModBlocks.TAINTED_FLESH_BLOCK.get());
	}
	
	private static boolean nearPlayer(ServerLevel level, EnderMan mob, double distance)
	{
		for(ServerPlayer p : level.m_6907_())
			if(p.m_6084_() && !p.m_5833_() && p.m_20280_(mob) < distance*distance)
				return true;
		return false;
	}
	
	private static void maintain(ServerLevel level)
	{
		Map<UUID, WeakReference<EnderMan>> mobs = loaded.get(level);
		if(mobs == null)
			return;
		Iterator<Map.Entry<UUID, WeakReference<EnderMan>>> it = mobs.entrySet().iterator();
		while(it.hasNext())
		{
			EnderMan mob = it.next().getValue().get();
			// Entries for mobs that are gone, unplaced, in another level or failing the m_6084_
			// check are dropped from tracking without touching the mob.
			if(mob == null || mob.m_213877_() || !mob.isAddedToWorld() || mob.m_9236_() != level || !mob.m_6084_())
			{
				it.remove();
				continue;
			}
			// Named, persistent or mounted mobs stop being ambient and are no longer tracked
			if(mob.m_8077_() || mob.isPersistenceRequired() || mob.m_20159_() || mob.isVehicle())
			{
				mob.getPersistentData().remove(MARKER);
				mob.getPersistentData().remove(BORN);
				it.remove();
				continue;
			}
			long age = level.m_46467_() - mob.getPersistentData().m_128454_(BORN);
			// Discards the mob when no player is within 96 blocks, or when it is at least 6000
			// ticks old and no player is within 48. A mob 60 blocks from the nearest player is
			// kept at age 3000 but discarded at age 7000.
			if(!nearPlayer(level, mob, 96) || age >= 6000 && !nearPlayer(level, mob, 48))
			{
				it.remove();
				mob.discard();
			}
		}
	}
	
	public static int loadedCount(ServerLevel level)
	{
		Map<UUID, WeakReference<EnderMan>> mobs = loaded.get(level);
		return mobs == null ? 0 : mobs.size();
	}
	
	public static void tick(TickEvent.LevelTickEvent event)
	{
		// Runs only in the END phase on server levels, when game time is a multiple of 40: every
		// two seconds at 20 ticks per second.
		if(event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level && level.m_46467_() % INTERVAL == 0)
			pulse(level);
	}
	
	public static void pulse(ServerLevel level)
	{
		maintain(level);
		// maintain runs before these checks, so tracked mobs are still pruned while spawning is
		// off or the level is at GLOBAL_LIMIT.
		if(level.getDifficulty() == Difficulty.PEACEFUL || !level.m_46469_().m_46207_(GameRules.RULE_DOMOBSPAWNING) || !level.m_46469_().m_46207_(FeatureSettings.FLESH_ENDERMEN) || loadedCount(level) >= GLOBAL_LIMIT)
			return;
		for(Entity entity : StormLookup.get(level))
		{
			if(!(entity instanceof WitherStormEntity storm))
				continue;
			List<ServerPlayer> players = level.m_6907_();
			// A random start index rotates which player is tried first. With three players and
			// offset 2, the order is 2, 0, 1.
			int offset = players.isEmpty() ? 0 : random.nextInt(players.size());
			for(int n = 0; n < players.size(); n++)
			{
				ServerPlayer player = players.get((offset + n) % players.size());
				if(!player.m_6084_() || player.m_5833_() || !FleshCarryingEndermen.eligible(storm, level, player.m_20185_(), player.m_20186_(), player.m_20189_()))
					continue;
				AABB stormArea = new AABB(storm.m_20185_()-FleshCarryingEndermen.HORIZONTAL_RANGE, storm.m_20186_()-FleshCarryingEndermen.VERTICAL_RANGE, storm.m_20189_()-FleshCarryingEndermen.HORIZONTAL_RANGE, storm.m_20185_()+FleshCarryingEndermen.HORIZONTAL_RANGE, storm.m_20186_()+FleshCarryingEndermen.VERTICAL_RANGE, storm.m_20189_()+FleshCarryingEndermen.HORIZONTAL_RANGE);
				// Skips this player when the storm's box already holds LOCAL_LIMIT carriers, or
				// when 16 or more endermen lie within 64 blocks horizontally and 32 vertically of
				// the player.
				if(level.m_6443_(EnderMan.class, stormArea, FleshEndermanPopulation::carrier).size() >= FleshCarryingEndermen.LOCAL_LIMIT || level.m_6443_(EnderMan.class, player.m_20191_().inflate(64, 32, 64), LivingEntity::m_6084_).size() >= NEAR_LIMIT)
					continue;
				// Try a few random surface spots in a ring around the player; at most one spawn per pulse
				for(int i = 0; i < ATTEMPTS; i++)
				{
					double angle = random.nextDouble()*Math.PI*2;
					// The radius is uniform between 24 and 48 blocks. For angle 0 and radius 30,
					// the column is at the floor of player x plus 30, at the player's floored z.
					double radius = 24+random.nextDouble()*24;
					int x = (int)Math.floor(player.m_20185_()+Math.cos(angle)*radius);
					int z = (int)Math.floor(player.m_20189_()+Math.sin(angle)*radius);
					BlockPos column = new BlockPos(x, player.getBlockY(), z);
					if(!level.isLoaded(column))
						continue;
					// Takes the surface height of the column and rejects it if it is more than 16
					// blocks above or below the player.
					int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
					if(Math.abs(y-player.m_20186_()) > 16)
						continue;
					BlockPos pos = new BlockPos(x, y, z);
					if(!FleshCarryingEndermen.eligible(storm, level, x+0.5, y, z+0.5) || !safeFloor(level, pos))
						continue;
					EnderMan mob = EntityType.f_20566_.m_20615_(level);
					if(mob == null)
						return;
					mob.moveTo(x+0.5, y, z+0.5, random.nextFloat()*360, 0);
					if(!level.m_45756_(mob, mob.m_20191_()) || !mob.checkSpawnObstruction(level))
						continue;
					ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null, null);
					mob.m_32521_(WitherStormModBlocks.TAINTED_FLESH_BLOCK.get().m_49966_());
					mob.getPersistentData().m_128379_(MARKER, true);
					mob.getPersistentData().m_128356_(BORN, level.m_46467_());
					// A successful add ends the pulse. If the add fails, any entry join may
					// already have made for this UUID is removed, and the next spot is tried.
					if(level.addFreshEntity(mob))
						return;
					Map<UUID, WeakReference<EnderMan>> registered = loaded.get(level);
					if(registered != null)
						registered.remove(mob.m_20148_());
				}
				// Once a player has passed the checks, the pulse ends even if all eight attempts
				// failed. Later players and storms wait for the next pulse.
				return;
			}
		}
	}
	
	/**
	 * The position must be at least one block above the minimum height and three below the build
	 * limit. pos and its four diagonal neighbours must be loaded. The block below must pass the
	 * upward-face check and the m_76178_ fluid check. The three blocks from pos upward must each
	 * pass the fluid check and the m_83281_ shape check.
	 */
	public static boolean safeFloor(ServerLevel level, BlockPos pos)
	{
		if(pos.m_123342_() < level.m_141937_()+1 || pos.m_123342_()+3 >= level.getMaxBuildHeight() || !level.isLoaded(pos) || !level.isLoaded(pos.m_7918_(-1, 0, -1)) || !level.isLoaded(pos.m_7918_(1, 0, 1)) || !level.isLoaded(pos.m_7918_(-1, 0, 1)) || !level.isLoaded(pos.m_7918_(1, 0, -1)))
			return false;
		if(!level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP) || !level.getFluidState(pos.m_7495_()).m_76178_())
			return false;
		for(int i = 0; i < 3; i++)
			if(!level.getFluidState(pos.m_6630_(i)).m_76178_() || !level.m_8055_(pos.m_6630_(i)).m_60812_(level, pos.m_6630_(i)).m_83281_())
				return false;
		return true;
	}
	
	private FleshEndermanPopulation() {}
}
