// Stand-in for the host mod's amulet item (nonamecrackers2.witherstormmod.common.item.AmuletItem): this mod only patches its tooltip text.
package nonamecrackers2.witherstormmod.common.item;

import net.minecraft.world.item.Item;

public class AmuletItem extends Item {
}
