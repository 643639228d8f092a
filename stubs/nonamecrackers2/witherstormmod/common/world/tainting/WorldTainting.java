// Stand-in for the host mod's world tainting service (nonamecrackers2.witherstormmod.common.world.tainting.WorldTainting): the shared instance and its recipe source; the mod's WorldTaintingMixin is its base (its shadowed field set here), as it is at run time.
package nonamecrackers2.witherstormmod.common.world.tainting;

import java.lang.reflect.Field;
import java.util.Map;

import com.rensaren.cwsmoptimizations.mixin.WorldTaintingMixin;

import net.minecraft.resources.ResourceLocation;

import nonamecrackers2.witherstormmod.common.resources.BlockTainting;
import nonamecrackers2.witherstormmod.common.resources.taint.TaintRecipe;

public class WorldTainting extends WorldTaintingMixin {
	public static WorldTainting instance;
	private final BlockTainting blockTainting;

	public WorldTainting(BlockTainting blockTainting) {
		this.blockTainting = blockTainting;
		try {
			Field shadow = WorldTaintingMixin.class.getDeclaredField("blockTainting");
			shadow.setAccessible(true);
			shadow.set(this, blockTainting);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Map<ResourceLocation, TaintRecipe> getBlockTaintingRecipes() {
		return this.blockTainting.getRecipes();
	}
}
