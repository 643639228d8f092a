// Stand-in for Minecraft's saved data (net.minecraft.world.level.saveddata.SavedData): a tag-saving record with a dirty flag.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
	private boolean dirty;

	// save
	public abstract CompoundTag m_7176_(CompoundTag tag);

	// setDirty
	public void m_77762_() {
		dirty = true;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
