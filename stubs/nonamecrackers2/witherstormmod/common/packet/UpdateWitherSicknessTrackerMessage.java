// Stand-in for the host mod's sickness sync message (nonamecrackers2.witherstormmod.common.packet.UpdateWitherSicknessTrackerMessage): a snapshot of a tracker for one entity id.
package nonamecrackers2.witherstormmod.common.packet;

import nonamecrackers2.witherstormmod.common.capability.WitherSicknessTracker;

public class UpdateWitherSicknessTrackerMessage {
	private final int id;
	private final int requiredProximityTicks;
	private final int applicationDelay;
	private final int cureDelay;
	private final int proximityTicksModifier;
	private final int applicationDelayModifier;
	private final int cureDelayModifier;
	private final int proximityTicks;
	private final int delayTicks;
	private final int contacts;
	private final int totalInfections;
	private final int multiplierDecreaseTicks;
	private final int multiplier;
	private final int contactsDecreaseTicks;
	private final int cureDelayTicks;
	private final int totalCures;
	private final boolean infected;
	private final boolean nearStorm;
	private final boolean beingCured;
	private final boolean immune;

	public UpdateWitherSicknessTrackerMessage(int id, WitherSicknessTracker tracker) {
		this.id = id;
		this.requiredProximityTicks = tracker.getRawRequiredProximityTicks();
		this.applicationDelay = tracker.getRawApplicationDelay();
		this.cureDelay = tracker.getRawCureDelay();
		this.proximityTicksModifier = tracker.getRequiredProximityTicksModifier();
		this.applicationDelayModifier = tracker.getApplicationDelayModifier();
		this.cureDelayModifier = tracker.getCureDelayModifier();
		this.proximityTicks = tracker.getProximityTicks();
		this.delayTicks = tracker.getDelayTicks();
		this.contacts = tracker.getContacts();
		this.totalInfections = tracker.getTotalInfections();
		this.multiplierDecreaseTicks = tracker.getAmplifierDecreaseTicks();
		this.multiplier = tracker.getBaseMultiplier();
		this.contactsDecreaseTicks = tracker.getContactsDecreaseTicks();
		this.cureDelayTicks = tracker.getCureDelayTicks();
		this.totalCures = tracker.getTotalCures();
		this.infected = tracker.isInfected();
		this.nearStorm = tracker.isNearStorm();
		this.beingCured = tracker.isBeingCured();
		this.immune = tracker.isActuallyImmune();
	}

	public int getId() {
		return this.id;
	}

	public int getRequiredProximityTicks() {
		return this.requiredProximityTicks;
	}

	public int getApplicationDelay() {
		return this.applicationDelay;
	}

	public int getCureDelay() {
		return this.cureDelay;
	}

	public int getProximityTicksModifier() {
		return this.proximityTicksModifier;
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

	public int getMultiplierDecreaseTicks() {
		return this.multiplierDecreaseTicks;
	}

	public int getMultiplier() {
		return this.multiplier;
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

	public boolean isInfected() {
		return this.infected;
	}

	public boolean isNearStorm() {
		return this.nearStorm;
	}

	public boolean isBeingCured() {
		return this.beingCured;
	}

	public boolean isActuallyImmune() {
		return this.immune;
	}
}
