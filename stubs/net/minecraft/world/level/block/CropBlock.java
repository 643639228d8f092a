// Stand-in for Minecraft's crop block (net.minecraft.world.level.block.CropBlock): an age from 0 to 7.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends Block {
	private static final IntegerProperty AGE = new IntegerProperty("age", 0, 7);

	public CropBlock() {
		super(false, false, AGE);
	}

	// getAge
	public int m_52305_(BlockState state) {
		return state.m_61143_(AGE);
	}

	// getStateForAge
	public BlockState m_52289_(int age) {
		return m_49966_().m_61124_(AGE, age);
	}
}
