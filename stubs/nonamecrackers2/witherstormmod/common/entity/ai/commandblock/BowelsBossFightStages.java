// Stand-in for the host mod's bowels boss fight stages (nonamecrackers2.witherstormmod.common.entity.ai.commandblock.BowelsBossFightStages).
package nonamecrackers2.witherstormmod.common.entity.ai.commandblock;

public enum BowelsBossFightStages {
	IDLE, ATTACKING
}
