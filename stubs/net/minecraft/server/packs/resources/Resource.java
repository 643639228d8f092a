// Stand-in for Minecraft's resource (net.minecraft.server.packs.resources.Resource): a pack id and its bytes.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
	private final String packId;
	private final IoSupplier<InputStream> streamSupplier;

	public Resource(String packId, IoSupplier<InputStream> streamSupplier) {
		this.packId = packId;
		this.streamSupplier = streamSupplier;
	}

	// sourcePackId
	public String m_215506_() {
		return packId;
	}

	// open
	public InputStream m_215507_() throws IOException {
		return streamSupplier.get();
	}
}
