// Stand-in for Minecraft's attribute instance (net.minecraft.world.entity.ai.attributes.AttributeInstance): a base value and its modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class AttributeInstance {
	private final Attribute attribute;
	private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
	public double baseValue;

	public AttributeInstance(Attribute attribute) {
		this.attribute = attribute;
		this.baseValue = attribute.defaultValue();
	}

	public void addModifier(AttributeModifier modifier) {
		if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
			throw new IllegalArgumentException("Modifier is already applied on this attribute!");
		}
	}

	// getModifier
	public AttributeModifier m_22111_(UUID id) {
		return modifiers.get(id);
	}

	// getModifiers(operation)
	public Set<AttributeModifier> m_22104_(AttributeModifier.Operation operation) {
		return modifiers.values().stream().filter(m -> m.operation() == operation).collect(Collectors.toSet());
	}

	// getValue: (base + additions) x (1 + base multipliers) x each (1 + total multiplier)
	public double getValue() {
		double value = baseValue;
		for (AttributeModifier m : m_22104_(AttributeModifier.Operation.ADDITION)) {
			value += m.m_22218_();
		}
		double result = value;
		for (AttributeModifier m : m_22104_(AttributeModifier.Operation.MULTIPLY_BASE)) {
			result += value * m.m_22218_();
		}
		for (AttributeModifier m : m_22104_(AttributeModifier.Operation.MULTIPLY_TOTAL)) {
			result *= 1.0 + m.m_22218_();
		}
		// Returned raw, whereas Minecraft passes the sum through the attribute's sanitizeValue,
		// which clamps ranged attributes such as max health to their bounds.
		return result;
	}
}
