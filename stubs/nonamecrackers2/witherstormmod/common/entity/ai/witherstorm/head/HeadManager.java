// Stand-in for the host mod's head manager (nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head.HeadManager): the main head 0 and side heads 1 and 2.
package nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head;

import java.util.ArrayList;
import java.util.List;

import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

public class HeadManager {
	private final Int2ObjectMap<WitherStormHead> heads = new Int2ObjectArrayMap<>();

	public HeadManager(WitherStormEntity storm) {
		this.heads.put(0, new WitherStormHead(storm, 0));
		this.heads.put(1, new AdditionalHead(storm, 1));
		this.heads.put(2, new AdditionalHead(storm, 2));
	}

	public WitherStormHead getHead(int index) {
		return this.heads.get(index);
	}

	public List<WitherStormHead> getHeads() {
		return new ArrayList<>(this.heads.values());
	}

	public List<AdditionalHead> getOtherHeads() {
		List<AdditionalHead> others = new ArrayList<>();
		for (WitherStormHead head : this.heads.values())
			if (head instanceof AdditionalHead additional)
				others.add(additional);
		return others;
	}
}
