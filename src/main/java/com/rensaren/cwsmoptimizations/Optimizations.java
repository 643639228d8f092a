/*
 * Mod entry point. Its constructor registers ParrotStormImitation on the mod event bus, a server
 * config and a client config under fixed file names, FeatureLab, and a Forge bus listener for tag
 * reloads.
 */
package com.rensaren.cwsmoptimizations;

import com.rensaren.cwsmoptimizations.feature.FeatureConfig;
import com.rensaren.cwsmoptimizations.feature.FeatureLab;
import com.rensaren.cwsmoptimizations.feature.ParrotStormImitation;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import nonamecrackers2.witherstormmod.common.world.tainting.WorldTainting;

import org.apache.logging.log4j.LogManager;

@Mod("cwsmoptimizations")
public final class Optimizations {
	public Optimizations() {
		ParrotStormImitation.register(FMLJavaModLoadingContext.get().getModEventBus());
		ModLoadingContext loading = ModLoadingContext.get();
		loading.registerConfig(ModConfig.Type.SERVER, FeatureConfig.SERVER, "cwsm-feature-lab-server.toml");
		loading.registerConfig(ModConfig.Type.CLIENT, FeatureConfig.CLIENT, "cwsm-feature-lab-client.toml");
		FeatureLab.register();
		MinecraftForge.EVENT_BUS.addListener(this::tagsUpdated);
		LogManager.getLogger("CWSM Optimizations").info("CWSM Optimizations loaded: original mod remains separate.");
	}

	private void tagsUpdated(TagsUpdatedEvent event) {
		// After tags reload, the recipe cache on the tainting instance is invalidated. The null
		// check skips this before that instance exists, and the cast requires the instance to
		// implement RecipeCacheAccess.
		if (WorldTainting.instance != null) ((RecipeCacheAccess)WorldTainting.instance).cwsm$invalidate();
	}
}
