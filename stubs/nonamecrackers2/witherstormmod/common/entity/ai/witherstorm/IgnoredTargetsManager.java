// Stand-in for the host mod's ignored-target manager (nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.IgnoredTargetsManager): this mod only patches its tick.
package nonamecrackers2.witherstormmod.common.entity.ai.witherstorm;

public class IgnoredTargetsManager {
}
