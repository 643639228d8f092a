// Stand-in for Minecraft's NBT tag (net.minecraft.nbt.Tag): only the members this mod calls.
package net.minecraft.nbt;

public interface Tag {
	// the type id Minecraft gives each tag kind (10 = compound, 9 = list, ...)
	byte id();

	// copy
	Tag m_6426_();

	// sizeInBytes: an estimate of the memory the tag holds
	long m_263179_();
}
