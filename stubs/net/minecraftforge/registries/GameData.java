// Stand-in for Forge's registry bootstrap (net.minecraftforge.registries.GameData): the start's hook that runs registration on the mod bus.
package net.minecraftforge.registries;

import java.util.List;

import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class GameData {
	// Posts a RegisterEvent for each registry on the mod bus, then locks the registries.
	public static void postRegisterEvents() {
		for (IForgeRegistry<?> registry : List.of(ForgeRegistries.SOUND_EVENTS, ForgeRegistries.BLOCK_ENTITY_TYPES)) {
			FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent(registry));
			((ForgeRegistry<?>) registry).freeze();
		}
	}
}
