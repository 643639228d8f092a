// Stand-in for Minecraft's abortable iteration consumer (net.minecraft.util.AbortableIterationConsumer): only the members this mod calls.
package net.minecraft.util;

@FunctionalInterface
public interface AbortableIterationConsumer<T> {
	// accept
	Continuation m_260972_(T value);

	enum Continuation {
		CONTINUE, ABORT;

		// shouldAbort
		public boolean m_261146_() {
			return this == ABORT;
		}
	}
}
