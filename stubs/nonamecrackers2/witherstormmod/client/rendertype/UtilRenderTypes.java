// Stand-in for the host mod's render types (nonamecrackers2.witherstormmod.client.rendertype.UtilRenderTypes).
package nonamecrackers2.witherstormmod.client.rendertype;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class UtilRenderTypes {
	public static RenderType witherStorm(ResourceLocation texture) {
		return RenderType.m_110458_(texture);
	}
}
