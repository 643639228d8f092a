// Stand-in for Minecraft's player (net.minecraft.world.entity.player.Player): inventory, abilities, inventory menu, shoulder parrots.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
	private final Inventory inventory = new Inventory(this);
	private final Abilities abilities = new Abilities();
	public final InventoryMenu f_36095_ = new InventoryMenu(inventory);

	private static final EntityType<Player> TYPE = new EntityType<>(null, 0.6F, 1.8F);

	public Player(Level level) {
		super(TYPE, level);
	}

	// the parrots riding the shoulders, as saved tags (empty when none)
	private CompoundTag shoulderLeft = new CompoundTag();
	private CompoundTag shoulderRight = new CompoundTag();

	// getShoulderEntityLeft
	public CompoundTag getShoulderEntityLeft() {
		return shoulderLeft;
	}

	// getShoulderEntityRight
	public CompoundTag getShoulderEntityRight() {
		return shoulderRight;
	}

	public void setShoulderEntityRight(CompoundTag tag) {
		shoulderRight = tag;
	}

	// getInventory
	public Inventory m_150109_() {
		return inventory;
	}

	// getAbilities
	public Abilities m_150110_() {
		return abilities;
	}

	// isCreative
	public boolean m_7500_() {
		// Fixed at false here, whereas Minecraft decides this by game mode.
		return false;
	}

	public double getEntityReach() {
		// Always 3.0 here, whereas Forge adds 3 in creative to the entity reach attribute.
		return m_7500_() ? 6.0 : 3.0;
	}
}
