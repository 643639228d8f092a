/*
 * Suppresses redundant periodic wither sickness sync packets. Each time the tracker's tick sends
 * an update message, the sent state and the owner's level are recorded. When the periodic step
 * later asks for another update, the request is dropped if the owner is still in that same level
 * and its current tracker matches the recorded state. Reading from NBT or copying from another
 * tracker clears the record, so the next periodic request always goes through.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.SicknessSyncReset;
import com.rensaren.cwsmoptimizations.SicknessWireState;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import nonamecrackers2.witherstormmod.common.capability.WitherSicknessTracker;
import nonamecrackers2.witherstormmod.common.init.WitherStormModCapabilities;
import nonamecrackers2.witherstormmod.common.packet.UpdateWitherSicknessTrackerMessage;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.Slice;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WitherSicknessTracker.class, remap = false)
public abstract class WitherSicknessPacketMixin implements SicknessSyncReset {
   @Shadow
   private boolean shouldUpdate;
   @Unique
   private SicknessWireState cwsm$lastBroadcast;
   @Unique
   private Object cwsm$broadcastLevel;

   /**
    * Only the shouldUpdate writes between the 120 constant and the message construction are
    * redirected, so other writes in tick keep their normal effect.
    */
   @Redirect(
      method = "tick",
      at = @At(
         value = "FIELD",
         target = "Lnonamecrackers2/witherstormmod/common/capability/WitherSicknessTracker;shouldUpdate:Z",
         opcode = Opcodes.PUTFIELD
      ),
      slice = @Slice(
         from = @At(value = "CONSTANT", args = "intValue=120"),
         to = @At(value = "NEW", target = "nonamecrackers2/witherstormmod/common/packet/UpdateWitherSicknessTrackerMessage")
      )
   )
   private void cwsm$periodicDirtyCheck(WitherSicknessTracker tracker, boolean requested) {
      // An update that is already pending stays pending, a false request is stored as is, and
      // before any recorded send the request passes through unchanged.
      if (shouldUpdate || !requested || cwsm$lastBroadcast == null) {
         shouldUpdate = requested;
         return;
      }
      Entity owner = ((EntityCapabilityOwnerAccessor)this).cwsm$capabilityOwner();
      // The level is compared by identity; a missing owner or a different level falls through to
      // the unconditional true below.
      if (owner != null && owner.m_9236_() == cwsm$broadcastLevel) {
         Optional<WitherSicknessTracker> current = owner.getCapability(WitherStormModCapabilities.WITHER_SICKNESS_TRACKER).resolve();
         // An absent capability also forces a resend; a match against the owner's entity id clears
         // the flag, so no packet goes out.
         shouldUpdate = current.isEmpty() || !cwsm$lastBroadcast.matches(current.get(), owner.m_19879_());
         return;
      }
      shouldUpdate = true;
   }

   @Redirect(
      method = "tick",
      at = @At(
         value = "INVOKE",
         target = "Lnet/minecraftforge/network/simple/SimpleChannel;send(Lnet/minecraftforge/network/PacketDistributor$PacketTarget;Ljava/lang/Object;)V"
      )
   )
   private void cwsm$rememberBroadcast(SimpleChannel channel, PacketDistributor.PacketTarget target, Object message) {
      channel.send(target, message);
      // Every message is forwarded, but only tracker update messages replace the record.
      if (message instanceof UpdateWitherSicknessTrackerMessage packet) {
         Entity owner = ((EntityCapabilityOwnerAccessor)this).cwsm$capabilityOwner();
         cwsm$lastBroadcast = SicknessWireState.capture(packet);
         cwsm$broadcastLevel = owner == null ? null : owner.m_9236_();
      }
   }

   @Inject(method = {"read(Lnet/minecraft/nbt/CompoundTag;)V", "copyFrom(Lnonamecrackers2/witherstormmod/common/capability/WitherSicknessTracker;)V"},
      at = @At("RETURN"))
   private void cwsm$invalidateLoadedState(CallbackInfo ci) {
      cwsm$invalidateSicknessSync();
   }

   @Override
   public void cwsm$invalidateSicknessSync() {
      cwsm$lastBroadcast = null;
      cwsm$broadcastLevel = null;
   }
}
