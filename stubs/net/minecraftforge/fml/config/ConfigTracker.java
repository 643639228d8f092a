// Stand-in for Forge's config tracker (net.minecraftforge.fml.config.ConfigTracker): the registered configs, and the start's loader that reads them from a folder.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ConfigTracker {
	public static final List<ModConfig> CONFIGS = new ArrayList<>();

	// Loads every registered config from folder/<file name> (writing defaults where absent) and fires ModConfigEvent.Loading on the mod bus.
	public static void loadConfigs(Path folder) {
		for (ModConfig config : List.copyOf(CONFIGS)) {
			config.getSpec().load(folder.resolve(config.getFileName()));
			FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Loading(config));
		}
	}
}
