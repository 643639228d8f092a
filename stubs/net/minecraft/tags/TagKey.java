// Stand-in for Minecraft's tag key (net.minecraft.tags.TagKey): a tag's id.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location) {
}
