/*
 * Snapshot of every value in a wither sickness tracker update packet: capture copies them out, and
 * matches compares them with a live tracker and entity id. Equality needs all twenty fields to
 * agree, so a change to any one counts as a difference. Tracker fields that neither the packet nor
 * this record holds are not compared.
 */
package com.rensaren.cwsmoptimizations;

import nonamecrackers2.witherstormmod.common.capability.WitherSicknessTracker;
import nonamecrackers2.witherstormmod.common.packet.UpdateWitherSicknessTrackerMessage;

/** The values carried by a wither sickness tracker update packet. */
public record SicknessWireState(
		int id,
		int requiredProximity,
		int applicationDelay,
		int cureDelay,
		int proximityModifier,
		int applicationModifier,
		int cureModifier,
		int proximity,
		int delay,
		int contacts,
		int infections,
		int multiplierTicks,
		int multiplier,
		int contactTicks,
		int cureTicks,
		int cures,
		boolean infected,
		boolean nearStorm,
		boolean beingCured,
		boolean immune) {
	/**
	 * Arguments are positional and match the order of the record components; swapping two int
	 * getters would still compile but store values in the wrong fields.
	 */
	public static SicknessWireState capture(UpdateWitherSicknessTrackerMessage packet) {
		return new SicknessWireState(
				packet.getId(),
				packet.getRequiredProximityTicks(),
				packet.getApplicationDelay(),
				packet.getCureDelay(),
				packet.getProximityTicksModifier(),
				packet.getApplicationDelayModifier(),
				packet.getCureDelayModifier(),
				packet.getProximityTicks(),
				packet.getDelayTicks(),
				packet.getContacts(),
				packet.getTotalInfections(),
				packet.getMultiplierDecreaseTicks(),
				packet.getMultiplier(),
				packet.getContactsDecreaseTicks(),
				packet.getCureDelayTicks(),
				packet.getTotalCures(),
				packet.isInfected(),
				packet.isNearStorm(),
				packet.isBeingCured(),
				packet.isActuallyImmune());
	}

	/**
	 * Compares against the raw required-proximity, application-delay and cure-delay values, not
	 * the modified ones, because the modifiers are compared as separate fields.
	 */
	public boolean matches(WitherSicknessTracker tracker, int entityId) {
		return id == entityId
				&& requiredProximity == tracker.getRawRequiredProximityTicks()
				&& applicationDelay == tracker.getRawApplicationDelay()
				&& cureDelay == tracker.getRawCureDelay()
				&& proximityModifier == tracker.getRequiredProximityTicksModifier()
				&& applicationModifier == tracker.getApplicationDelayModifier()
				&& cureModifier == tracker.getCureDelayModifier()
				&& proximity == tracker.getProximityTicks()
				&& delay == tracker.getDelayTicks()
				&& contacts == tracker.getContacts()
				&& infections == tracker.getTotalInfections()
				&& multiplierTicks == tracker.getAmplifierDecreaseTicks()
				&& multiplier == tracker.getBaseMultiplier()
				&& contactTicks == tracker.getContactsDecreaseTicks()
				&& cureTicks == tracker.getCureDelayTicks()
				&& cures == tracker.getTotalCures()
				&& infected == tracker.isInfected()
				&& nearStorm == tracker.isNearStorm()
				&& beingCured == tracker.isBeingCured()
				&& immune == tracker.isActuallyImmune();
	}
}
