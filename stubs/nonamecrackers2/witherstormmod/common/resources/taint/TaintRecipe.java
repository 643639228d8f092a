// Stand-in for the host mod's block taint recipe (nonamecrackers2.witherstormmod.common.resources.taint.TaintRecipe): what converts, into what, and by which effect or potion.
package nonamecrackers2.witherstormmod.common.resources.taint;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public record TaintRecipe(Predicate<BlockState> input, BlockState replacement, List<Property<?>> propertiesToCopy, MobEffect effect, Potion potion) {
	public boolean canConvertBlock(BlockState state) {
		return this.input.test(state);
	}

	public boolean canConvertWithPotion(Potion potion) {
		return this.potion != null && this.potion == potion;
	}
}
