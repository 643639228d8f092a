// Stand-in for the host mod's storm entity (nonamecrackers2.witherstormmod.common.entity.WitherStormEntity): phase, heads, targets and beam state held as plain fields; the AI is not rebuilt.
package nonamecrackers2.witherstormmod.common.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.api.common.entity.WitherStormBase;
import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.PersistentTrackedEntities;
import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head.HeadManager;
import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head.WitherStormHead;
import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.ultimatetarget.UltimateTargetManager;
import nonamecrackers2.witherstormmod.common.util.DebrisCluster;

public class WitherStormEntity extends PathfinderMob implements WitherStormBase, ChunkLoader {
	private final HeadManager headManager = new HeadManager(this);
	private final PersistentTrackedEntities trackedEntities = new PersistentTrackedEntities();
	private final UltimateTargetManager ultimateTargetManager = new UltimateTargetManager(this, 16);
	private int phase;
	private int consumedEntities;
	private int invulnerableTicks;
	private int startingInvulnerableTicks;
	private float xBodyRot;
	private float xBodyRotO;
	private boolean playingDead;
	private boolean otherHeadsDisabled;
	private boolean beingTornApart;
	private boolean mirrored;
	private boolean onDistantRenderer;
	private final List<DebrisCluster> debrisClusters = new ArrayList<>();

	public WitherStormEntity(EntityType<? extends WitherStormEntity> type, Level level) {
		super(type, level);
	}

	public int getPhase() {
		return this.phase;
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public HeadManager getHeadManager() {
		return this.headManager;
	}

	public int getTotalHeads() {
		return this.headManager.getHeads().size();
	}

	public PersistentTrackedEntities getTrackedEntities() {
		return this.trackedEntities;
	}

	public Optional<UltimateTargetManager> getUltimateTargetManager() {
		return Optional.of(this.ultimateTargetManager);
	}

	@Override
	public boolean isDeadOrPlayingDead() {
		return this.playingDead || !this.m_6084_();
	}

	public void setPlayingDead(boolean playingDead) {
		this.playingDead = playingDead;
	}

	@Override
	public boolean areOtherHeadsDisabled() {
		return this.otherHeadsDisabled;
	}

	@Override
	public boolean isHeadInjured(int head) {
		WitherStormHead h = this.headManager.getHead(head);
		return h != null && h.getHeadInjuryTicks() > 0;
	}

	public int getConsumedEntities() {
		return this.consumedEntities;
	}

	public void setConsumedEntities(int consumed) {
		this.consumedEntities = consumed;
	}

	// Evolution thresholds scale with the configured evolution speed; the stand-in runs at normal speed.
	public int adjustAmountForEvolutionSpeed(int amount) {
		return amount;
	}

	public boolean isBeingTornApart() {
		return this.beingTornApart;
	}

	public void setBeingTornApart(boolean tornApart) {
		this.beingTornApart = tornApart;
	}

	public boolean isMirrored() {
		return this.mirrored;
	}

	public boolean shouldFlicker() {
		return this.invulnerableTicks > 0;
	}

	// The debris clouds orbiting the storm
	public List<DebrisCluster> getDebrisClusters() {
		return debrisClusters;
	}

	public boolean isOnDistantRenderer() {
		return this.onDistantRenderer;
	}

	public int getInvulnerableTicks() {
		return this.invulnerableTicks;
	}

	public int getStartingInvulnerableTicks() {
		return this.startingInvulnerableTicks;
	}

	public float getXBodyRot() {
		return this.xBodyRot;
	}

	public float getXBodyRotO() {
		return this.xBodyRotO;
	}

	public Vec3 getHeadPos(int head) {
		return this.headManager.getHead(head).getHeadPos();
	}

	public float getHeadXRot(int head) {
		return this.headManager.getHead(head).getHeadXRot();
	}

	public float getHeadYRot(int head) {
		return this.headManager.getHead(head).getHeadYRot();
	}

	public float getHeadXRotO(int head) {
		return this.headManager.getHead(head).getHeadXRotO();
	}

	public float getHeadYRotO(int head) {
		return this.headManager.getHead(head).getHeadYRotO();
	}

	// Heads shake only while hurt: a short decaying wobble around the roll axis.
	public float getHeadShakeAnim(int head, float partial) {
		float hurt = this.headManager.getHead(head).getHeadHurtDuration() - partial;
		return hurt <= 0.0F ? 0.0F : (float) Math.sin(hurt * 1.5F) * hurt * 0.02F;
	}

	public boolean tractorBeamActive(int head) {
		WitherStormHead h = this.headManager.getHead(head);
		return h != null && h.isTractorBeamActive();
	}

	public double getTractorBeamCutoffDistance(int head) {
		return this.headManager.getHead(head).getTractorBeamCutoff();
	}

	// Unit look vector for a pitch and yaw in degrees, scaled to the given length.
	public Vec3 getViewVector(float xRot, float yRot, float length) {
		double pitch = Math.toRadians(xRot);
		double yaw = Math.toRadians(-yRot);
		double horizontal = Math.cos(pitch);
		return new Vec3(Math.sin(yaw) * horizontal * length, -Math.sin(pitch) * length, Math.cos(yaw) * horizontal * length);
	}

	// Area in which the storm counts as near: grows with the phase.
	public AABB getSearchBox() {
		return this.m_20191_().m_82400_(32.0D + 32.0D * Math.max(0, this.phase));
	}

	public boolean targetApplicable(LivingEntity entity, int head, TargetingConditions conditions) {
		return entity != this && entity.m_6084_() && !this.trackedEntities.contains(entity) && !(entity instanceof WitherStormEntity);
	}

	private void setPlayerDeltaMovement(ServerPlayer player, Vec3 vector) {
		player.m_20256_(vector);
	}
}
