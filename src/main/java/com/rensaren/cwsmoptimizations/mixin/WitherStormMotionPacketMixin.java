/*
 * Changes how doEntityPulling reports the motion of a pulled entity. Instead of handing back the
 * level's player list, the redirect sends one motion packet for the pulled target through m_8394_
 * on the level's m_7726_(). It then returns an empty list, so the caller receives no players.
 */
package com.rensaren.cwsmoptimizations.mixin;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = WitherStormEntity.class, remap = false)
public abstract class WitherStormMotionPacketMixin {
   /**
    * The group requires exactly one of the two redirects to apply while each alone may fail, which
    * covers either name the players call carries.
    */
   @Group(name = "cwsm$motionRecipients", min = 1, max = 1)
   @Redirect(
      method = "doEntityPulling",
      at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;players()Ljava/util/List;", remap = false),
      require = 0
   )
   private List<ServerPlayer> cwsm$sendTrackedMotion(ServerLevel level, Entity target, Vec3 absorptionPoint, AABB absorptionBox) {
      level.m_7726_().m_8394_(target, new ClientboundSetEntityMotionPacket(target));
      return List.of();
   }

   @Group(name = "cwsm$motionRecipients", min = 1, max = 1)
   @Redirect(
      method = "doEntityPulling",
      at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;m_6907_()Ljava/util/List;", remap = false),
      require = 0
   )
   private List<ServerPlayer> cwsm$sendTrackedMotionSrg(ServerLevel level, Entity target, Vec3 absorptionPoint, AABB absorptionBox) {
      // Same behaviour when the call uses the m_6907_ name.
      return cwsm$sendTrackedMotion(level, target, absorptionPoint, absorptionBox);
   }
}
