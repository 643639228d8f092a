// Stand-in for Minecraft's collision context (net.minecraft.world.phys.shapes.CollisionContext): only the members this mod calls.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
	CollisionContext EMPTY = new CollisionContext() {
	};

	// empty
	static CollisionContext m_82749_() {
		return EMPTY;
	}
}
