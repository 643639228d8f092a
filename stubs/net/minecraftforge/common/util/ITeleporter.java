// Stand-in for Forge's teleporter (net.minecraftforge.common.util.ITeleporter): the placement a dimension change is given.
package net.minecraftforge.common.util;

public interface ITeleporter {
}
