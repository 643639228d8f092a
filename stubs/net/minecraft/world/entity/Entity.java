// Stand-in for Minecraft's entity (net.minecraft.world.entity.Entity): id, UUID, position, box, level, removal, tick count, persistent data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

public class Entity implements EntityAccess, ICapabilityProvider {
	private static final AtomicInteger NEXT_ID = new AtomicInteger();

	private final EntityType<?> type;
	private final int id = NEXT_ID.incrementAndGet();
	private UUID uuid = UUID.randomUUID();
	private Level level;
	private final SynchedEntityData entityData = new SynchedEntityData();
	private final RandomSource random = RandomSource.m_216327_();
	private CompoundTag persistentData;
	// capabilities attached to this entity, by key
	public final Map<Capability<?>, Object> capabilities = new HashMap<>();
	public int f_19797_;
	public double f_19854_;
	public double f_19855_;
	public double f_19856_;
	public float f_19859_;
	public float f_19860_;
	private Vec3 position = new Vec3(0, 0, 0);
	private Vec3 deltaMovement = new Vec3(0, 0, 0);
	private float yRot;
	private float xRot;
	private float width;
	private float height;
	private boolean onGround;
	private boolean noGravity;
	private boolean silent;
	private boolean crouching;
	private Entity vehicle;
	private final List<Entity> passengers = new ArrayList<>();
	private String customName;
	private boolean removed;
	private boolean addedToWorld;
	protected BlockPos portalEntrancePos;

	public Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
		this.width = type == null ? 0.6F : type.width;
		this.height = type == null ? 1.8F : type.height;
	}

	// getType
	public EntityType<?> m_6095_() {
		return type;
	}

	// getId
	public int m_19879_() {
		return id;
	}

	// getUUID
	public UUID m_20148_() {
		return uuid;
	}

	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	// level
	public Level m_9236_() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	// getEntityData
	public SynchedEntityData m_20088_() {
		return entityData;
	}

	// getRandom
	public RandomSource m_217043_() {
		return random;
	}

	// damageSources
	public DamageSources m_269291_() {
		// A new factory comes back on each call in this stub, unlike Minecraft, which hands out
		// the level's shared damage sources.
		return new DamageSources();
	}

	public CompoundTag getPersistentData() {
		if (persistentData == null) {
			persistentData = new CompoundTag();
		}
		return persistentData;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> LazyOptional<T> getCapability(Capability<T> capability) {
		Object value = capabilities.get(capability);
		return value == null ? LazyOptional.empty() : LazyOptional.of(() -> (T) value);
	}

	public boolean isAddedToWorld() {
		return addedToWorld;
	}

	public void onAddedToWorld() {
		addedToWorld = true;
	}

	public void onRemovedFromWorld() {
		addedToWorld = false;
	}

	// position
	public Vec3 m_20182_() {
		return position;
	}

	// getX
	public double m_20185_() {
		return position.f_82479_;
	}

	// getY
	public double m_20186_() {
		return position.f_82480_;
	}

	// getZ
	public double m_20189_() {
		return position.f_82481_;
	}

	// getEyeY
	public double m_20188_() {
		return position.f_82480_ + height * 0.85F;
	}

	// getEyePosition
	public Vec3 m_146892_() {
		return new Vec3(m_20185_(), m_20188_(), m_20189_());
	}

	// getPosition(partialTick): between the last and the current position
	public Vec3 m_20318_(float partial) {
		return new Vec3(f_19854_ + (m_20185_() - f_19854_) * partial, f_19855_ + (m_20186_() - f_19855_) * partial, f_19856_ + (m_20189_() - f_19856_) * partial);
	}

	// blockPosition
	public BlockPos m_20183_() {
		return BlockPos.m_274446_(position);
	}

	// chunkPosition
	public ChunkPos m_146902_() {
		return new ChunkPos(m_146903_() >> 4, m_146907_() >> 4);
	}

	// getBlockX
	public int m_146903_() {
		return (int) Math.floor(position.f_82479_);
	}

	// getBlockY
	public int getBlockY() {
		return (int) Math.floor(position.f_82480_);
	}

	// getBlockZ
	public int m_146907_() {
		return (int) Math.floor(position.f_82481_);
	}

	// setPos
	public void m_6034_(double x, double y, double z) {
		position = new Vec3(x, y, z);
	}

	// moveTo: position and facing, with no movement in between
	public void moveTo(double x, double y, double z, float yRot, float xRot) {
		m_6034_(x, y, z);
		f_19854_ = x;
		f_19855_ = y;
		f_19856_ = z;
		this.yRot = f_19859_ = yRot;
		this.xRot = f_19860_ = xRot;
	}

	// setPos(Vec3)
	public void m_146884_(Vec3 pos) {
		m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
	}

	// getBoundingBox: width by height around the feet position
	public AABB m_20191_() {
		double w = width / 2.0;
		return new AABB(m_20185_() - w, m_20186_(), m_20189_() - w, m_20185_() + w, m_20186_() + height, m_20189_() + w);
	}

	// getBbHeight
	public float m_20206_() {
		return height;
	}

	// getYRot
	public float m_146908_() {
		return yRot;
	}

	// getXRot
	public float m_146909_() {
		return xRot;
	}

	// setYRot
	public void m_146922_(float yRot) {
		this.yRot = yRot;
	}

	// setXRot
	public void m_146926_(float xRot) {
		this.xRot = xRot;
	}

	// getViewVector
	public Vec3 m_20252_(float partial) {
		// The partial tick is ignored here and the current rotation is used, unlike Minecraft,
		// which blends the previous and current rotation by that fraction.
		double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
		return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
	}

	public Vec3 deltaMovement() {
		return deltaMovement;
	}

	// setDeltaMovement
	public void m_20256_(Vec3 motion) {
		deltaMovement = motion;
	}

	// setNoGravity
	public void m_20242_(boolean noGravity) {
		this.noGravity = noGravity;
	}

	// onGround
	public boolean m_20096_() {
		return onGround;
	}

	public void setOnGround(boolean onGround) {
		this.onGround = onGround;
	}

	// isSilent
	public boolean m_20067_() {
		return silent;
	}

	// setSilent
	public void m_20225_(boolean silent) {
		this.silent = silent;
	}

	// isPassenger
	public boolean m_20159_() {
		return vehicle != null;
	}

	// isVehicle
	public boolean isVehicle() {
		return !passengers.isEmpty();
	}

	// isCrouching
	public boolean isCrouching() {
		return crouching;
	}

	// hasCustomName
	public boolean m_8077_() {
		return customName != null;
	}

	public void setCustomName(String name) {
		customName = name;
	}

	// displayFireAnimation
	public boolean m_6051_() {
		// Always false in this stub, unlike Minecraft, which shows the fire animation while the
		// entity burns and is not a spectator.
		return false;
	}

	// isSpectator
	public boolean m_5833_() {
		return false;
	}

	// hasPermissions
	public boolean m_20310_(int level) {
		return false;
	}

	// is: same entity
	public boolean m_7306_(Entity other) {
		return this == other;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Entity e && e.id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	// distanceToSqr(entity)
	public double m_20280_(Entity other) {
		return position.m_82557_(other.position);
	}

	// distanceToSqr(x, y, z)
	public double m_20275_(double x, double y, double z) {
		return position.m_82557_(new Vec3(x, y, z));
	}

	// isAlive
	public boolean m_6084_() {
		return !removed;
	}

	// isRemoved
	public boolean m_213877_() {
		return removed;
	}

	// discard: leaves the level's entity store for good
	public void discard() {
		if (!removed) {
			removed = true;
			if (level != null) {
				level.removeEntity(this);
			}
			onRemovedFromWorld();
		}
	}

	// tick: counts up and keeps the previous position
	public void m_8119_() {
		// Only the previous position and rotation are kept and the counter moves on. Minecraft's
		// tick also handles fire, fluids, portals and other base updates, and this stub does none
		// of them.
		f_19854_ = m_20185_();
		f_19855_ = m_20186_();
		f_19856_ = m_20189_();
		f_19859_ = yRot;
		f_19860_ = xRot;
		f_19797_++;
	}
}
