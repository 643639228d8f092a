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

/**
 * Keeps ambient endermen that carry tainted flesh near players during a storm. They are tracked
 * per level through weak references, so tracking never keeps a level or a mob alive.
 */
public final class FleshEndermanPopulation
{
	public static final int INTERVAL = 40;
	public static final int GLOBAL_LIMIT = 24;
	public static final int NEAR_LIMIT = 16;
	public static final int ATTEMPTS = 8;
	public static final String MARKER = "cwsmFleshAmbient";
	public static final String BORN = MARKER + "Born";
	private static final Random random = new Random();
	private static final Map<ServerLevel, Map<UUID, WeakReference<EnderMan>>> loaded = new WeakHashMap<>();
	
	public static void join(EntityJoinLevelEvent event)
	{
		// Only marked endermen are tracked. The marker is in persistent data, so marked mobs
		// loaded back from disk register again here.
		if(!event.isCanceled() && event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof EnderMan mob && mob.getPersistentData().getBoolean(MARKER))
			loaded.computeIfAbsent(level, k -> new HashMap<>()).put(mob.getUUID(), new WeakReference<>(mob));
	}
	
	public static void leave(EntityLeaveLevelEvent event)
	{
		Map<UUID, WeakReference<EnderMan>> mobs = loaded.get(event.getLevel());
		if(mobs != null)
			mobs.remove(event.getEntity().getUUID());
	}
	
	public static void clear()
	{
		loaded.clear();
	}
	
	private static boolean carrier(EnderMan mob)
	{
		return mob.isAlive() && mob.getCarriedBlock() != null && mob.getCarriedBlock().is(WitherStormModBlocks.TAINTED_FLESH_BLOCK.get());
	}
	
	private static boolean nearPlayer(ServerLevel level, EnderMan mob, double distance)
	{
		for(ServerPlayer p : level.players())
			if(p.isAlive() && !p.isSpectator() && p.distanceToSqr(mob) < distance*distance)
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
			// Drops entries whose mob is gone, removed, in another level or dead.
			if(mob == null || mob.isRemoved() || !mob.isAddedToWorld() || mob.level() != level || !mob.isAlive())
			{
				it.remove();
				continue;
			}
			// Named, persistent or mounted mobs stop being ambient and are no longer tracked
			if(mob.hasCustomName() || mob.isPersistenceRequired() || mob.isPassenger() || mob.isVehicle())
			{
				mob.getPersistentData().remove(MARKER);
				mob.getPersistentData().remove(BORN);
				it.remove();
				continue;
			}
			// A missing BORN tag reads as 0, so such a mob counts as old at once.
			long age = level.getGameTime() - mob.getPersistentData().getLong(BORN);
			// An enderman with no player within 96 blocks is always discarded. Once 6000 ticks
			// old, it also needs a player within 48 blocks.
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
		// Runs once every 40 ticks on the server, after the level has ticked.
		if(event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level && level.getGameTime() % INTERVAL == 0)
			pulse(level);
	}
	
	public static void pulse(ServerLevel level)
	{
		// Pruning comes before the cap check, so removed mobs free their slots in this same pulse.
		maintain(level);
		if(level.getDifficulty() == Difficulty.PEACEFUL || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING) || !level.getGameRules().getBoolean(FeatureSettings.FLESH_ENDERMEN) || loadedCount(level) >= GLOBAL_LIMIT)
			return;
		for(Entity entity : StormLookup.get(level))
		{
			if(!(entity instanceof WitherStormEntity storm))
				continue;
			List<ServerPlayer> players = level.players();
			// Starting at a random player keeps the same player from always getting the first
			// chance.
			int offset = players.isEmpty() ? 0 : random.nextInt(players.size());
			for(int n = 0; n < players.size(); n++)
			{
				ServerPlayer player = players.get((offset + n) % players.size());
				if(!player.isAlive() || player.isSpectator() || !FleshCarryingEndermen.eligible(storm, level, player.getX(), player.getY(), player.getZ()))
					continue;
				// The 256 by 384 box around the storm allows at most 12 flesh carriers. That count
				// includes any enderman holding flesh, tracked or not.
				AABB stormArea = new AABB(storm.getX()-128, storm.getY()-192, storm.getZ()-128, storm.getX()+128, storm.getY()+192, storm.getZ()+128);
				if(level.getEntitiesOfClass(EnderMan.class, stormArea, FleshEndermanPopulation::carrier).size() >= 12 || level.getEntitiesOfClass(EnderMan.class, player.getBoundingBox().inflate(64, 32, 64), LivingEntity::isAlive).size() >= NEAR_LIMIT)
					continue;
				// Try a few random surface spots in a ring around the player; at most one spawn per pulse
				for(int i = 0; i < ATTEMPTS; i++)
				{
					double angle = random.nextDouble()*Math.PI*2;
					// Spawn distance is uniform in the range 24 to 48 blocks from the player.
					double radius = 24+random.nextDouble()*24;
					int x = (int)Math.floor(player.getX()+Math.cos(angle)*radius);
					int z = (int)Math.floor(player.getZ()+Math.sin(angle)*radius);
					BlockPos column = new BlockPos(x, player.getBlockY(), z);
					if(!level.isLoaded(column))
						continue;
					int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
					// Skips surfaces more than 16 blocks above or below the player.
					if(Math.abs(y-player.getY()) > 16)
						continue;
					BlockPos pos = new BlockPos(x, y, z);
					if(!FleshCarryingEndermen.eligible(storm, level, x+0.5, y, z+0.5) || !safeFloor(level, pos))
						continue;
					EnderMan mob = EntityType.ENDERMAN.create(level);
					// If creation fails, the whole pulse is dropped rather than retried.
					if(mob == null)
						return;
					mob.moveTo(x+0.5, y, z+0.5, random.nextFloat()*360, 0);
					if(!level.noCollision(mob, mob.getBoundingBox()) || !mob.checkSpawnObstruction(level))
						continue;
					ForgeEventFactory.onFinalizeSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null, null);
					mob.setCarriedBlock(WitherStormModBlocks.TAINTED_FLESH_BLOCK.get().defaultBlockState());
					mob.getPersistentData().putBoolean(MARKER, true);
					mob.getPersistentData().putLong(BORN, level.getGameTime());
					// On success the join handler has already tracked the mob, so the pulse ends
					// with one spawn.
					if(level.addFreshEntity(mob))
						return;
					// Clears any entry the join handler may have left for a mob that failed to
					// add.
					Map<UUID, WeakReference<EnderMan>> registered = loaded.get(level);
					if(registered != null)
						registered.remove(mob.getUUID());
				}
				// Only the first eligible player gets spawn attempts in each pulse, even if every
				// attempt failed.
				return;
			}
		}
	}
	
	/**
	 * Needs loaded corners around the column, a sturdy floor with no fluid, and three blocks of
	 * open, fluid-free space above it.
	 */
	public static boolean safeFloor(ServerLevel level, BlockPos pos)
	{
		if(pos.getY() < level.getMinBuildHeight()+1 || pos.getY()+3 >= level.getMaxBuildHeight() || !level.isLoaded(pos) || !level.isLoaded(pos.offset(-1, 0, -1)) || !level.isLoaded(pos.offset(1, 0, 1)) || !level.isLoaded(pos.offset(-1, 0, 1)) || !level.isLoaded(pos.offset(1, 0, -1)))
			return false;
		if(!level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP) || !level.getFluidState(pos.below()).isEmpty())
			return false;
		for(int i = 0; i < 3; i++)
			if(!level.getFluidState(pos.above(i)).isEmpty() || !level.getBlockState(pos.above(i)).getCollisionShape(level, pos.above(i)).isEmpty())
				return false;
		return true;
	}
	
	private FleshEndermanPopulation() {}
}
