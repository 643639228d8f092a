/*
 * Draws the storm's mass and tentacles again with MassUnderglow.TYPE, and trims the first
 * buildAndOrRender call in render to what underglow leaves. The redirect applies the mass mesh and
 * underglow swaps; emission culling is handled by the ordinal-1 redirect of this same model. After
 * render finishes, the tail hook mirrors the pose and takes one buffer. It then draws the mass and
 * every tentacle that has grown, each inside its own pushed pose.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.rensaren.cwsmoptimizations.client.MassMesh;
import com.rensaren.cwsmoptimizations.client.MassUnderglow;
import com.rensaren.cwsmoptimizations.client.feature.GradualTentacles;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import nonamecrackers2.witherstormmod.client.instancing.BufferedInstance;
import nonamecrackers2.witherstormmod.client.instancing.RenderBufferer;
import nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.AbstractWitherStormModel;
import nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.TentacleModel;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value=AbstractWitherStormModel.class,remap=false)
public abstract class MassUnderglowMixin{
	/**
	 * This is the model's tentacle array. Its index is also the tentacle number passed to
	 * GradualTentacles.growth.
	 */
	@Shadow protected TentacleModel[] tentacles;
	@Shadow public abstract ModelPart getMassModel(WitherStormEntity storm);
	@Shadow protected abstract void transformForMirrored(PoseStack stack,boolean mirrored);
	@Shadow public abstract void scaleMass(PoseStack stack);
	@Shadow public abstract void scaleTentacles(PoseStack stack,TentacleModel tentacle);
	/**
	 * The first call uses ordinal 0, so it does not clash with the ordinal-1 redirect on the same
	 * render method.
	 */
	@Redirect(method="render",at=@At(value="INVOKE",target="Lnonamecrackers2/witherstormmod/client/instancing/RenderBufferer;buildAndOrRender(Ljava/lang/Object;Lnet/minecraft/client/renderer/RenderType;Ljava/util/function/Supplier;Lnonamecrackers2/witherstormmod/client/instancing/BufferedInstance$Bufferable;Lcom/mojang/blaze3d/vertex/PoseStack;IIFFFFZ)V",ordinal=0))
	private void cwsm$replaceBaseUnderside(Object key,RenderType type,Supplier<Boolean> remove,BufferedInstance.Bufferable draw,PoseStack stack,int light,int overlay,float r,float g,float b,float a,boolean buffer,WitherStormEntity entity,PoseStack unused0,MultiBufferSource unused1,RenderType unusedType,RenderType unusedA,RenderType unusedB,RenderType unusedC,int unusedD,int unusedE,float fr,float fg,float fb,float fa){
		ModelPart mass=getMassModel(entity);
		// As in the other redirect, a matching underglow swap replaces any MassMesh wrapper set
		// here.
		if(MassMesh.enabled()&&mass!=null&&MassMesh.supported(mass)){key=MassMesh.filteredKey(key);draw=MassMesh.wrap(mass,draw);}
		if(MassUnderglow.enabled(entity)&&mass!=null&&MassUnderglow.supported(mass)){key=MassUnderglow.filteredKey(key);draw=(s,c,sl,so,sr,sg,sb,sa)->MassUnderglow.renderRemaining(mass,s,c,sl,so,sr,sg,sb,sa);}
		RenderBufferer.buildAndOrRender(key,type,remove,draw,stack,light,overlay,r,g,b,a,buffer);
	}
	@Inject(method="render",at=@At("TAIL"))
	private void cwsm$underglow(WitherStormEntity entity,PoseStack stack,MultiBufferSource source,RenderType unusedBase,RenderType unusedEmissive,RenderType unusedMass,RenderType unusedHurt,int light,int overlay,float r,float g,float b,float a,CallbackInfo ci){
		// When underglow is off for this entity, nothing extra is drawn, not even tentacles.
		if(!MassUnderglow.enabled(entity))return;
		ModelPart mass=getMassModel(entity);
		// Each push is paired with a pop in finally, keeping the pose stack balanced if a render
		// step throws.
		stack.m_85836_();
		try{
			transformForMirrored(stack,entity.isMirrored());
			// One consumer is taken from the source and shared by the mass and all tentacles.
			VertexConsumer consumer=source.m_6299_(MassUnderglow.TYPE);
			if(mass!=null&&MassUnderglow.supported(mass)){
				// Colour is forced to white, keeping only the alpha passed to render.
				stack.m_85836_();try{scaleMass(stack);MassUnderglow.render(mass,stack,consumer,light,overlay,1F,1F,1F,a);}finally{stack.m_85849_();}
			}
			for(int i=0;i<tentacles.length;++i){
				TentacleModel tentacle=tentacles[i];ModelPart part=tentacle.tentacle;
				if(!MassUnderglow.supported(part))continue;
				// Growth is read with the client's current partial tick, since the tail hook
				// receives no partial value of its own.
				float growth=GradualTentacles.growth(entity,i,Minecraft.m_91087_().m_91296_());
				// A growth of zero or less skips the tentacle entirely.
				if(growth<=0F)continue;
				// These scale fields belong to the shared model part, so they are saved before
				// being shrunk.
				float x=part.f_233553_,y=part.f_233554_,z=part.f_233555_;
				stack.m_85836_();
				try{
					scaleTentacles(stack,tentacle);
					// With growth 0.5 and scale 1,1,1 the tentacle glow is drawn at 0.5 on each
					// axis. A growth of 1 or more uses the part's scale as it is.
					if(growth<1F){part.f_233553_=x*growth;part.f_233554_=y*growth;part.f_233555_=z*growth;}
					MassUnderglow.render(part,stack,consumer,light,overlay,1F,1F,1F,a);
				}finally{
					// Restoring in finally stops a shrunk scale from leaking into later renders of
					// the same part.
					part.f_233553_=x;part.f_233554_=y;part.f_233555_=z;stack.m_85849_();
				}
			}
		}finally{stack.m_85849_();}
	}
}
