// Stand-in for Minecraft's living entity (net.minecraft.world.entity.LivingEntity): health, hurt, attributes, body and head rotation.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
	private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
	private float health;
	public float f_20883_;
	public float f_20884_;
	public float f_20885_;
	public float f_20886_;

	public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
		m_21051_(Attributes.f_22276_);
		m_21051_(Attributes.f_22277_);
		health = m_21233_();
	}

	// getAttribute: every living entity here carries every attribute at its default
	public AttributeInstance m_21051_(Attribute attribute) {
		return attributes.computeIfAbsent(attribute, AttributeInstance::new);
	}

	// getAttributeValue
	public double m_21133_(Attribute attribute) {
		return m_21051_(attribute).getValue();
	}

	// getHealth
	public float m_21223_() {
		return health;
	}

	// clamped to 0..max
	public void setHealth(float health) {
		this.health = Math.max(0, Math.min(health, m_21233_()));
	}

	// getMaxHealth
	public float m_21233_() {
		return (float) m_21133_(Attributes.f_22276_);
	}

	@Override
	public boolean m_6084_() {
		return super.m_6084_() && health > 0;
	}

	// hurt: takes the amount off the health; false when dead or the amount is not positive
	public boolean m_6469_(DamageSource source, float amount) {
		if (health <= 0 || m_213877_() || amount <= 0) {
			return false;
		}
		setHealth(health - amount);
		return true;
	}
}
