/*
 * Redirects the second buildAndOrRender call in the storm model's render, letting up to three
 * helpers replace its cache key and drawing callback first. These are the mass mesh, mass
 * underglow and emission culling, applied in that order. Each replacement also swaps the key,
 * keeping the altered drawing apart from instances buffered under the original key. The call then
 * runs with all its other arguments unchanged.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.rensaren.cwsmoptimizations.client.MassEmissionCulling;
import com.rensaren.cwsmoptimizations.client.MassMesh;
import com.rensaren.cwsmoptimizations.client.MassUnderglow;

import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import nonamecrackers2.witherstormmod.client.instancing.BufferedInstance;
import nonamecrackers2.witherstormmod.client.instancing.RenderBufferer;
import nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.AbstractWitherStormModel;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value=AbstractWitherStormModel.class,remap=false)
public abstract class MassEmissionCullingMixin{
	/**
	 * The first twelve parameters are the redirected call's own arguments. The rest are render's
	 * parameters, captured as well, and only entity is read from them.
	 */
	@Redirect(method="render",at=@At(value="INVOKE",target="Lnonamecrackers2/witherstormmod/client/instancing/RenderBufferer;buildAndOrRender(Ljava/lang/Object;Lnet/minecraft/client/renderer/RenderType;Ljava/util/function/Supplier;Lnonamecrackers2/witherstormmod/client/instancing/BufferedInstance$Bufferable;Lcom/mojang/blaze3d/vertex/PoseStack;IIFFFFZ)V",ordinal=1))
	private void cwsm$trimZeroEmission(Object key,RenderType type,Supplier<Boolean> remove,BufferedInstance.Bufferable draw,PoseStack stack,int light,int overlay,float r,float g,float b,float a,boolean buffer,WitherStormEntity entity,PoseStack unused0,MultiBufferSource unused1,RenderType unusedType,RenderType unusedA,RenderType unusedB,RenderType unusedC,int unusedD,int unusedE,float fr,float fg,float fb,float fa){
		ModelPart mass=((AbstractWitherStormModel)(Object)this).getMassModel(entity);
		if(MassMesh.enabled()&&mass!=null&&MassMesh.supported(mass)){key=MassMesh.filteredKey(key);draw=MassMesh.wrap(mass,draw);}
		// The underglow lambda draws from mass directly and does not call the previous draw. So
		// when both this and the line above apply, the MassMesh wrapper is replaced.
		if(MassUnderglow.enabled(entity)&&mass!=null&&MassUnderglow.supported(mass)){key=MassUnderglow.filteredKey(key);draw=(s,c,sl,so,sr,sg,sb,sa)->MassUnderglow.renderRemaining(mass,s,c,sl,so,sr,sg,sb,sa);}
		// Emission culling is tried only when buffering and when the pose matrix, normal matrix
		// and all four colour values are finite. A NaN or infinite value skips it.
		if(buffer&&stack.m_85850_().m_252922_().isFinite()&&stack.m_85850_().m_252943_().isFinite()&&Float.isFinite(r)&&Float.isFinite(g)&&Float.isFinite(b)&&Float.isFinite(a)){
			BufferedInstance.Bufferable replacement=MassEmissionCulling.wrap(type,draw);
			// A null from wrap means no replacement for this render type, so the key stays as it
			// was.
			if(replacement!=null){key=MassEmissionCulling.key(key);draw=replacement;}
		}
		RenderBufferer.buildAndOrRender(key,type,remove,draw,stack,light,overlay,r,g,b,a,buffer);
	}
}
