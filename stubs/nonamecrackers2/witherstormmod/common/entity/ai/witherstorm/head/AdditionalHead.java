// Stand-in for the host mod's side head (nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head.AdditionalHead).
package nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

public class AdditionalHead extends WitherStormHead {
	public AdditionalHead(WitherStormEntity storm, int headIndex) {
		super(storm, headIndex);
	}
}
