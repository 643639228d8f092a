// Stand-in for the host mod's buffer builder accessor (nonamecrackers2.witherstormmod.mixin.MixinBufferBuilder): the builder's native byte buffer.
package nonamecrackers2.witherstormmod.mixin;

import java.nio.ByteBuffer;

public interface MixinBufferBuilder {
	ByteBuffer witherstormmod$getBuffer();

	void witherstormmod$setBuffer(ByteBuffer buffer);
}
