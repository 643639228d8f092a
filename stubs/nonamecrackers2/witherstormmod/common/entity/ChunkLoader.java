// Stand-in for the host mod's chunk-loading entity marker (nonamecrackers2.witherstormmod.common.entity.ChunkLoader).
package nonamecrackers2.witherstormmod.common.entity;

public interface ChunkLoader {
}
