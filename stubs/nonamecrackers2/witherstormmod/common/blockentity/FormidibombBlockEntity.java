// Stand-in for the host mod's formidibomb block entity (nonamecrackers2.witherstormmod.common.blockentity.FormidibombBlockEntity).
package nonamecrackers2.witherstormmod.common.blockentity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class FormidibombBlockEntity extends BlockEntity {
	public FormidibombBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}
}
