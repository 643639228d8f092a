// Stand-in for Minecraft's level (net.minecraft.world.level.Level): a map-based world of chunks, block states, block entities and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.entity.LevelEntityGetterAdapter;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public class Level implements BlockGetter, ICapabilityProvider {
	public static final ResourceKey<Level> f_46428_ = key("overworld");
	public static final ResourceKey<Level> f_46429_ = key("the_nether");
	public static final ResourceKey<Level> f_46430_ = key("the_end");

	public final boolean f_46443_;
	private final ResourceKey<Level> dimension;
	private final GameRules rules;
	private final WorldBorder border = new WorldBorder();
	protected final Map<Long, LevelChunk> chunks = new HashMap<>();
	protected final LevelEntityGetterAdapter<Entity> entities = new LevelEntityGetterAdapter<>();
	protected final List<Player> players = new ArrayList<>();
	private final ChunkSource chunkSource = new ChunkSource(this);
	// capabilities attached to this level, by key
	public final Map<Capability<?>, Object> capabilities = new HashMap<>();
	public final List<String> sounds = new ArrayList<>();
	public Difficulty difficulty = Difficulty.NORMAL;
	public long gameTime;
	public long dayTime;

	public Level(ResourceKey<Level> dimension, GameRules rules, boolean clientSide) {
		this.dimension = dimension;
		this.rules = rules;
		this.f_46443_ = clientSide;
	}

	private static ResourceKey<Level> key(String name) {
		return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", name));
	}

	// isClientSide
	public boolean m_5776_() {
		return f_46443_;
	}

	// dimension
	public ResourceKey<Level> m_46472_() {
		return dimension;
	}

	// getGameRules
	public GameRules m_46469_() {
		return rules;
	}

	// getGameTime
	public long m_46467_() {
		return gameTime;
	}

	// getDayTime
	public long m_46468_() {
		return dayTime;
	}

	// getDifficulty
	public Difficulty getDifficulty() {
		return difficulty;
	}

	// getCurrentDifficultyAt
	public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
		return new DifficultyInstance(difficulty);
	}

	// isDebug
	public boolean m_46659_() {
		return false;
	}

	// getServer
	public MinecraftServer m_7654_() {
		return null;
	}

	// getWorldBorder
	public WorldBorder m_6857_() {
		return border;
	}

	// getMinBuildHeight
	public int m_141937_() {
		return -64;
	}

	// the height of the build range
	public int buildHeight() {
		return 384;
	}

	// getMaxBuildHeight
	public int getMaxBuildHeight() {
		return m_141937_() + buildHeight();
	}

	// isOutsideBuildHeight(y)
	public boolean m_151562_(int y) {
		return y < m_141937_() || y >= getMaxBuildHeight();
	}

	// isOutsideBuildHeight(pos)
	public boolean m_151570_(BlockPos pos) {
		return m_151562_(pos.m_123342_());
	}

	// getSectionIndex
	public int m_151564_(int y) {
		return (y >> 4) - (m_141937_() >> 4);
	}

	// isInWorldBounds
	public boolean m_46739_(BlockPos pos) {
		return !m_151570_(pos) && Math.abs(pos.m_123341_()) < 30000000 && Math.abs(pos.m_123343_()) < 30000000;
	}

	private static long chunkKey(int x, int z) {
		return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
	}

	// the chunk if present, else null (chunks exist once generated by getChunk or a block change)
	public LevelChunk loadedChunk(int x, int z) {
		return chunks.get(chunkKey(x, z));
	}

	// getChunk(x, z): generates an empty chunk when absent
	public LevelChunk m_6325_(int x, int z) {
		return chunks.computeIfAbsent(chunkKey(x, z), k -> new LevelChunk(this, x, z));
	}

	// hasChunk
	public boolean m_7232_(int x, int z) {
		return loadedChunk(x, z) != null;
	}

	// hasChunkAt
	public boolean m_46805_(BlockPos pos) {
		return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
	}

	public boolean isLoaded(BlockPos pos) {
		return m_46805_(pos);
	}

	// hasChunksAt(from, to)
	public boolean m_46832_(BlockPos from, BlockPos to) {
		for (int x = from.m_123341_() >> 4; x <= to.m_123341_() >> 4; x++) {
			for (int z = from.m_123343_() >> 4; z <= to.m_123343_() >> 4; z++) {
				if (!m_7232_(x, z)) {
					return false;
				}
			}
		}
		return true;
	}

	// getChunkSource
	public ChunkSource m_7726_() {
		return chunkSource;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> LazyOptional<T> getCapability(Capability<T> capability) {
		Object value = capabilities.get(capability);
		return value == null ? LazyOptional.empty() : LazyOptional.of(() -> (T) value);
	}

	// getBlockState: air where nothing was set
	@Override
	public BlockState m_8055_(BlockPos pos) {
		LevelChunk chunk = loadedChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
		return chunk == null || m_151570_(pos) ? Blocks.f_50016_.m_49966_() : chunk.m_8055_(pos);
	}

	// getFluidState
	public FluidState getFluidState(BlockPos pos) {
		return m_8055_(pos).m_60819_();
	}

	// setBlock
	public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
		if (!m_46739_(pos)) {
			return false;
		}
		return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).setBlockState(pos, state) != null;
	}

	// setBlock with a recursion budget
	public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursion) {
		return m_7731_(pos, state, flags);
	}

	// destroyBlock
	public boolean m_46961_(BlockPos pos, boolean drop) {
		return !m_8055_(pos).m_60795_() && m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
	}

	// getBlockEntity
	@Override
	public BlockEntity m_7702_(BlockPos pos) {
		LevelChunk chunk = loadedChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
		return chunk == null ? null : chunk.m_7702_(pos);
	}


	// removeBlockEntity
	public void m_46747_(BlockPos pos) {
		LevelChunk chunk = loadedChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
		if (chunk != null) {
			chunk.removeBlockEntity(pos);
		}
	}

	// getHeight: the first y above the highest block, or the bottom where the chunk is missing
	public int m_6924_(Heightmap.Types type, int x, int z) {
		LevelChunk chunk = loadedChunk(x >> 4, z >> 4);
		return chunk == null ? m_141937_() : chunk.m_5885_(type, x & 15, z & 15) + 1;
	}

	// clip: steps along the ray and stops at the first solid block
	public BlockHitResult m_45547_(ClipContext context) {
		Vec3 from = context.m_45702_(), to = context.to();
		Vec3 delta = to.m_82546_(from);
		double length = delta.m_82553_();
		BlockPos last = null;
		for (double t = 0; length > 0 && t <= length; t += 0.05) {
			Vec3 at = from.m_82549_(delta.m_82490_(t / length));
			BlockPos pos = BlockPos.m_274446_(at);
			if (pos.equals(last)) {
				continue;
			}
			last = pos;
			BlockState state = m_8055_(pos);
			if (context.hits(state)) {
				return new BlockHitResult(at, null, pos, false);
			}
		}
		return BlockHitResult.m_82426_(to, null, BlockPos.m_274446_(to));
	}

	// getEntities: the level's entity store
	public LevelEntityGetter<Entity> m_142646_() {
		return entities;
	}

	// addFreshEntity: joins the level's store unless a join listener cancels it
	public boolean addFreshEntity(Entity entity) {
		if (entities.get(entity.m_20148_()) != null || MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
			return false;
		}
		entity.setLevel(this);
		entities.add(entity);
		entity.onAddedToWorld();
		if (entity instanceof Player player) {
			players.add(player);
		}
		return true;
	}

	// drops an entity from the store (called on removal) and posts its leaving
	public void removeEntity(Entity entity) {
		entities.remove(entity);
		players.remove(entity);
		MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
	}

	// getEntity(id)
	public Entity m_6815_(int id) {
		return entities.get(id);
	}

	// players
	public List<? extends Player> m_6907_() {
		return players;
	}

	// getEntities(typeTest, box, predicate): asks the level's entity sections
	public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate) {
		List<T> out = new ArrayList<>();
		entities.get(test, box, cast -> {
			if (predicate.test(cast)) {
				out.add(cast);
			}
			return AbortableIterationConsumer.Continuation.CONTINUE;
		});
		return out;
	}


	// getEntitiesOfClass(type, box, predicate)
	public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
		return m_142425_(EntityTypeTest.forClass(type), box, predicate);
	}

	// getEntitiesOfClass(type, box)
	public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
		return m_6443_(type, box, e -> !e.m_5833_());
	}

	// noCollision(entity, box): no block collision box overlaps the box
	public boolean m_45756_(Entity entity, AABB box) {
		for (VoxelShape shape : m_186434_(entity, box)) {
			for (AABB b : shape.m_83299_()) {
				if (b.m_82381_(box)) {
					return false;
				}
			}
		}
		return true;
	}

	// getBlockCollisions: the collision shapes of the blocks the box touches, in world coordinates
	public Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
		List<VoxelShape> out = new ArrayList<>();
		for (BlockPos pos : BlockPos.m_121976_((int) Math.floor(box.f_82288_), (int) Math.floor(box.f_82289_), (int) Math.floor(box.f_82290_),
				(int) Math.floor(box.f_82291_), (int) Math.floor(box.f_82292_), (int) Math.floor(box.f_82293_))) {
			List<AABB> boxes = m_8055_(pos).m_60742_(this, pos, CollisionContext.m_82749_()).m_83299_().stream().map(b -> b.m_82338_(pos)).toList();
			if (!boxes.isEmpty()) {
				out.add(new VoxelShape(boxes));
			}
		}
		return out;
	}

	// playSound at a point: recorded
	public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
		sounds.add(String.valueOf(sound));
	}

	// playSound from an entity: recorded
	public void playSound(Player except, Entity from, SoundEvent sound, SoundSource source, float volume, float pitch) {
		sounds.add(String.valueOf(sound));
	}
}
