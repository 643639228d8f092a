// Stand-in for Forge's registry holder (net.minecraftforge.registries.ForgeRegistries): the registries this mod reads.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

public class ForgeRegistries {
	public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>();
	public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = new ForgeRegistry<>();

	static {
		// Minecraft's own chest type, registered before any mod's.
		BlockEntityType<?>[] chest = new BlockEntityType<?>[1];
		chest[0] = new BlockEntityType<>("minecraft:chest", (pos, state) -> new ChestBlockEntity(chest[0], pos, state));
		((ForgeRegistry<BlockEntityType<?>>) BLOCK_ENTITY_TYPES).register(new ResourceLocation("minecraft", "chest"), chest[0]);
	}
}
