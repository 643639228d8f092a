package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.feature.PortalAmbush;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.util.ITeleporter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
public abstract class PortalDepartureMixin
{
	/**
	 * Before the transfer: a portal used by a live attack keeps the player where they are;
	 * otherwise the entered portal is recorded for the arrival.
	 */
	@Inject(method = {"changeDimension", "m_5489_"}, at = @At("HEAD"), cancellable = true)
	private void cwsm$depart(ServerLevel destination, ITeleporter teleporter, CallbackInfoReturnable<Entity> cir)
	{
		ServerPlayer player = (ServerPlayer) (Object) this;
		BlockPos entrance = ((PortalEntranceAccessor) player).cwsm$portalEntrance();
		if (PortalAmbush.blocksTransfer(player.m_284548_(), entrance))
			cir.setReturnValue(null);
		else
			PortalAmbush.depart(player, destination, entrance);
	}

	/**
	 * A transfer that returns no entity did not happen, so its departure is dropped.
	 */
	@Inject(method = {"changeDimension", "m_5489_"}, at = @At("RETURN"))
	private void cwsm$abortDeparture(ServerLevel destination, ITeleporter teleporter, CallbackInfoReturnable<Entity> cir)
	{
		if (cir.getReturnValue() == null)
			PortalAmbush.abortDeparture(((ServerPlayer) (Object) this).m_20148_());
	}
}
