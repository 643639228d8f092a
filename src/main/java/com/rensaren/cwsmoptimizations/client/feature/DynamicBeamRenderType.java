package com.rensaren.cwsmoptimizations.client.feature;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/**
 * Subclassing gives access to the protected state shards. The private constructor is never
 * called.
 */
public final class DynamicBeamRenderType extends RenderType {
	private DynamicBeamRenderType() {
		super("cwsm_dynamic_beam", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, false, () -> {}, () -> {});
	}

	/**
	 * The tractor beam in the entity vertex format it is written in, blended so that the gain and
	 * flicker applied to its alpha fade it.
	 */
	public static final RenderType FADING = RenderType.m_173215_(
		"cwsm_fading_beam", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, true,
		RenderType.CompositeState.m_110628_().m_173292_(DynamicBeamRenderType.f_234323_)
			.m_110685_(DynamicBeamRenderType.f_110139_).m_110677_(DynamicBeamRenderType.f_110154_).m_110691_(false));
}
