// Stand-in for the host mod's config (nonamecrackers2.witherstormmod.common.config.WitherStormModConfig): the client options this mod reads.
package nonamecrackers2.witherstormmod.common.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class WitherStormModConfig {
	public static final ClientConfig CLIENT;
	private static final ForgeConfigSpec CLIENT_SPEC;

	static {
		ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
		CLIENT = new ClientConfig(builder);
		CLIENT_SPEC = builder.build();
	}

	public static class ClientConfig {
		public final ForgeConfigSpec.BooleanValue blockClusterRendering;
		public final ForgeConfigSpec.BooleanValue renderSkyAmbienceEffects;

		ClientConfig(ForgeConfigSpec.Builder builder) {
			this.blockClusterRendering = builder.comment("Renders block clusters pulled up by the storm").define("blockClusterRendering", true);
			this.renderSkyAmbienceEffects = builder.comment("Darkens the sky near a storm").define("renderSkyAmbienceEffects", true);
		}
	}
}
