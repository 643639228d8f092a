/*
 * Supplies the two render types that the instanced debris path draws with: one for the base cubes
 * and one for the eyes pass, each built on demand and cached per texture.
 */
package com.rensaren.cwsmoptimizations.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Subclassing RenderType gives access to its protected state shards; the private constructor is
 * never called here.
 */
public final class DebrisRenderType extends RenderType {
	private DebrisRenderType() {
		super("cwsm_debris", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, false, () -> {}, () -> {});
	}
	/**
	 * Memoized per texture, so every begin with the same texture gets the same RenderType. The
	 * shader shard takes a supplier, so the current debris shader is looked up when the state is
	 * applied.
	 */
	private static final Function<ResourceLocation, RenderType> DEBRIS = Util.m_143827_(tex -> RenderType.m_173215_(
		"debris_instanced", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, false,
		RenderType.CompositeState.m_110628_().m_173292_(new RenderStateShard.ShaderStateShard(ClientShaders::getDebrisShader))
			.m_173290_(new RenderStateShard.TextureStateShard(tex, false, false))
			.m_110685_(DebrisRenderType.f_110134_).m_110671_(DebrisRenderType.f_110152_).m_110677_(DebrisRenderType.f_110154_).m_110691_(true)));
	public static RenderType instancedDebris(ResourceLocation texture) { return DEBRIS.apply(texture); }
	/**
	 * Uses the eyes shader and different flags and shards from the debris type; flush draws with
	 * it only for glowing batches.
	 */
	private static final Function<ResourceLocation, RenderType> EYES = Util.m_143827_(tex -> RenderType.m_173215_(
		"debris_eyes_instanced", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, true,
		RenderType.CompositeState.m_110628_().m_173292_(new RenderStateShard.ShaderStateShard(ClientShaders::getDebrisEyesShader))
			.m_173290_(new RenderStateShard.TextureStateShard(tex, false, false))
			.m_110685_(DebrisRenderType.f_110135_).m_110687_(DebrisRenderType.f_110115_).m_110691_(false)));
	public static RenderType instancedEyes(ResourceLocation texture) { return EYES.apply(texture); }
}
