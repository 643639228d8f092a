// Stand-in for the host mod's wither sickness capability (nonamecrackers2.witherstormmod.common.capability.WitherSicknessTracker): counters and flags as plain fields.
package nonamecrackers2.witherstormmod.common.capability;

import net.minecraft.world.entity.LivingEntity;

public class WitherSicknessTracker extends EntityCapability {
	private boolean shouldUpdate;
	private int requiredProximityTicks = 6000;
	private int applicationDelay = 1200;
	private int cureDelay = 2400;
	private int requiredProximityTicksModifier;
	private int applicationDelayModifier;
	private int cureDelayModifier;
	private int proximityTicks;
	private int delayTicks;
	private int contacts;
	private int totalInfections;
	private int amplifierDecreaseTicks;
	private int baseMultiplier;
	private int contactsDecreaseTicks;
	private int cureDelayTicks;
	private int totalCures;
	private boolean infected;
	private boolean nearStorm;
	private boolean beingCured;
	private boolean immune;

	public WitherSicknessTracker(LivingEntity entity) {
		super(entity);
	}

	// Time near a storm builds up until it reaches the required proximity, which infects.
	public void tick() {
		if (this.immune)
			return;
		if (this.nearStorm)
			this.proximityTicks++;
		else if (this.proximityTicks > 0)
			this.proximityTicks--;
		if (!this.infected && this.proximityTicks >= this.requiredProximityTicks + this.requiredProximityTicksModifier) {
			this.infected = true;
			this.totalInfections++;
			this.shouldUpdate = true;
		}
	}

	public void countContact() {
		this.contacts++;
		this.shouldUpdate = true;
	}

	public boolean isInfected() {
		return this.infected;
	}

	public void setInfected(boolean infected) {
		this.infected = infected;
		this.shouldUpdate = true;
	}

	public boolean isBeingCured() {
		return this.beingCured;
	}

	public void setBeingCured(boolean beingCured) {
		this.beingCured = beingCured;
		this.shouldUpdate = true;
	}

	public boolean isActuallyImmune() {
		return this.immune;
	}

	public boolean isNearStorm() {
		return this.nearStorm;
	}

	public void setNearStorm(boolean nearStorm) {
		this.nearStorm = nearStorm;
	}

	public int getRawRequiredProximityTicks() {
		return this.requiredProximityTicks;
	}

	public int getRawApplicationDelay() {
		return this.applicationDelay;
	}

	public int getRawCureDelay() {
		return this.cureDelay;
	}

	public int getRequiredProximityTicksModifier() {
		return this.requiredProximityTicksModifier;
	}

	public int getApplicationDelayModifier() {
		return this.applicationDelayModifier;
	}

	public int getCureDelayModifier() {
		return this.cureDelayModifier;
	}

	public int getProximityTicks() {
		return this.proximityTicks;
	}

	public int getDelayTicks() {
		return this.delayTicks;
	}

	public int getContacts() {
		return this.contacts;
	}

	public int getTotalInfections() {
		return this.totalInfections;
	}

	public int getAmplifierDecreaseTicks() {
		return this.amplifierDecreaseTicks;
	}

	public int getBaseMultiplier() {
		return this.baseMultiplier;
	}

	public int getContactsDecreaseTicks() {
		return this.contactsDecreaseTicks;
	}

	public int getCureDelayTicks() {
		return this.cureDelayTicks;
	}

	public int getTotalCures() {
		return this.totalCures;
	}
}
