// Stand-in for Forge's mod loading context (net.minecraftforge.fml.ModLoadingContext): records registered configs.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
	private static final ModLoadingContext INSTANCE = new ModLoadingContext();

	public static ModLoadingContext get() {
		return INSTANCE;
	}

	/**
	 * Unlike Forge, binds the config to no mod container.
	 */
	public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
		ConfigTracker.CONFIGS.add(new ModConfig(type, spec, fileName));
	}
}
