// Stand-in for Forge's subscriber scan (net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber): the start hands it the @Mod.EventBusSubscriber classes.
package net.minecraftforge.fml.javafmlmod;

import java.util.Arrays;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

public class AutomaticEventSubscriber {
	// Registers each class on the bus its annotation names, if it is meant for this side; like Forge, loading initializes the class.
	public static void inject(Dist dist, Class<?>... classes) {
		for (Class<?> type : classes) {
			Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
			if (sub == null || !Arrays.asList(sub.value()).contains(dist)) continue;
			try {
				Class.forName(type.getName(), true, type.getClassLoader());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			(sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? FMLJavaModLoadingContext.get().getModEventBus() : MinecraftForge.EVENT_BUS).register(type);
		}
	}
}
