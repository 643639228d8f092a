// Stand-in for the host mod's block cluster pull behaviour (nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.pullbehavior.BlockClusterPullBehavior): this mod only patches its pull.
package nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.pullbehavior;

public class BlockClusterPullBehavior {
}
