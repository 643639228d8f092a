/*
 * Narrows and speeds up the block reads that the storm's look-based cluster search and fluid
 * removal make. At the head of each of those methods a beam is taken from StormBeamGeometry for
 * the given head index and kept in an instance field, and at return it is cleared. The redirects
 * read these fields, so they only narrow reads while that method runs. Positions the beam does not
 * intersect are answered without touching the world, and the rest go through a per-call exposure
 * cache or a one-chunk cache. Both methods also take their eye position and ray from the beam when
 * one exists.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.ExposureReadCache;
import com.rensaren.cwsmoptimizations.feature.StormBeamGeometry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.util.WorldUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WitherStormEntity.class, remap = false)
public abstract class ClusterSearchReadsMixin {
   /**
    * Made fresh for each cluster search, so cached exposure answers never outlive one call.
    */
   @Unique private ExposureReadCache cwsm$exposure;
   /**
    * The last chunk fetched during fluid removal, reused while consecutive reads fall in the same
    * chunk column.
    */
   @Unique private LevelChunk cwsm$fluidChunk;
   /**
    * Beam for the cluster search in progress, or null outside it; it also takes priority in
    * cwsm$ray.
    */
   @Unique private StormBeamGeometry.Beam cwsm$pickupBeam;
   @Unique private StormBeamGeometry.Beam cwsm$fluidBeam;

   @Inject(method = "createClusterFromLook", at = @At("HEAD"))
   private void cwsm$begin(float yaw, float pitch, int amount, int headIndex, CallbackInfo callback) {
      this.cwsm$exposure = new ExposureReadCache();
      this.cwsm$pickupBeam = StormBeamGeometry.get((WitherStormEntity) (Object) this, headIndex, 1.0F);
   }

   @Inject(method = "createClusterFromLook", at = @At("RETURN"))
   private void cwsm$end(float yaw, float pitch, int amount, int headIndex, CallbackInfo callback) {
      this.cwsm$exposure = null;
      this.cwsm$pickupBeam = null;
   }

   @Redirect(
      method = "createClusterFromLook",
      at = @At(value = "INVOKE", target = "Lnonamecrackers2/witherstormmod/common/util/WorldUtil;isBlockExposed(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;)Z")
   )
   private boolean cwsm$exposed(Level level, BlockPos pos) {
      // Blocks the beam misses count as not exposed, so they are never picked up and never cost an
      // exposure check.
      if (this.cwsm$pickupBeam != null && !this.cwsm$pickupBeam.intersectsBlock(pos)) return false;
      // Without a cache, as on a call outside the HEAD/RETURN window, the mod's own check runs
      // unchanged.
      return this.cwsm$exposure == null ? WorldUtil.isBlockExposed(level, pos) : this.cwsm$exposure.get(level, pos);
   }

   @Inject(method = "removeFluidFromLook", at = @At("HEAD"))
   private void cwsm$beginFluid(float yaw, float pitch, int headIndex, CallbackInfo callback) {
      // Drops any chunk left from an earlier call, so reads never start from a stale chunk.
      this.cwsm$fluidChunk = null;
      this.cwsm$fluidBeam = StormBeamGeometry.get((WitherStormEntity) (Object) this, headIndex, 1.0F);
   }

   @Inject(method = "removeFluidFromLook", at = @At("RETURN"))
   private void cwsm$endFluid(float yaw, float pitch, int headIndex, CallbackInfo callback) {
      this.cwsm$fluidChunk = null;
      this.cwsm$fluidBeam = null;
   }

   @Redirect(
      method = "removeFluidFromLook",
      at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;getBlockState(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;", remap = true)
   )
   private BlockState cwsm$fluidRead(Level level, BlockPos pos) {
      // Positions outside the beam get a fixed block state instead of a world read, so nothing
      // there is found to remove.
      if (this.cwsm$fluidBeam != null && !this.cwsm$fluidBeam.intersectsBlock(pos)) return Blocks.f_50016_.m_49966_();
      // For positions that meet any of these checks, or lie 30,000,000 or more from zero on X or
      // Z, the read goes straight to the level and skips the chunk cache; the long cast keeps
      // Math.abs correct for Integer.MIN_VALUE.
      if (level.m_46659_() || level.m_151570_(pos) || Math.abs((long) pos.m_123341_()) >= 30000000L || Math.abs((long) pos.m_123343_()) >= 30000000L)
         return level.m_8055_(pos);
      // An arithmetic shift floors toward negative infinity: x = 35 gives chunk 2, and x = -1
      // gives chunk -1.
      int chunkX = pos.m_123341_() >> 4;
      int chunkZ = pos.m_123343_() >> 4;
      // The cached chunk's position fields are compared with chunkX and chunkZ; only a mismatch or
      // an empty cache fetches a new chunk.
      if (this.cwsm$fluidChunk == null || this.cwsm$fluidChunk.m_7697_().f_45578_ != chunkX || this.cwsm$fluidChunk.m_7697_().f_45579_ != chunkZ)
         this.cwsm$fluidChunk = level.m_6325_(chunkX, chunkZ);
      return this.cwsm$fluidChunk.m_8055_(pos);
   }

   @Redirect(
      method = {"createClusterFromLook", "removeFluidFromLook"},
      at = @At(value = "INVOKE", target = "Lnonamecrackers2/witherstormmod/common/entity/WitherStormEntity;getHeadPos(I)Lnet/minecraft/world/phys/Vec3;")
   )
   private Vec3 cwsm$eye(WitherStormEntity storm, int headIndex) {
      // Looked up again rather than read from the fields, so the same handler serves both methods.
      StormBeamGeometry.Beam beam = StormBeamGeometry.get(storm, headIndex, 1.0F);
      return beam == null ? storm.getHeadPos(headIndex) : beam.origin();
   }

   @Redirect(
      method = {"createClusterFromLook", "removeFluidFromLook"},
      at = @At(value = "INVOKE", target = "Lnonamecrackers2/witherstormmod/common/entity/WitherStormEntity;getViewVector(FFF)Lnet/minecraft/world/phys/Vec3;")
   )
   private Vec3 cwsm$ray(WitherStormEntity storm, float yaw, float pitch, float speed) {
      // The pickup beam wins when both are set, and yaw and pitch are ignored whenever a beam
      // exists.
      StormBeamGeometry.Beam beam = this.cwsm$pickupBeam != null ? this.cwsm$pickupBeam : this.cwsm$fluidBeam;
      // Applies 270.0 to the beam direction through m_82490_ in place of the storm's view vector.
      return beam == null ? storm.getViewVector(yaw, pitch, speed) : beam.direction().m_82490_(270.0);
   }
}
