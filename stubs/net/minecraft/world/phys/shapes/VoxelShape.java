// Stand-in for Minecraft's voxel shape (net.minecraft.world.phys.shapes.VoxelShape): a list of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
	private final List<AABB> boxes;

	public VoxelShape(List<AABB> boxes) {
		this.boxes = List.copyOf(boxes);
	}

	// isEmpty
	public boolean m_83281_() {
		return boxes.isEmpty();
	}

	// toAabbs
	public List<AABB> m_83299_() {
		return boxes;
	}
}
