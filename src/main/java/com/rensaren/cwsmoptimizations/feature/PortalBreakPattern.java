/*
 * Chooses which frame blocks around a portal to break, based on the side nearer the player. bounds
 * scans the portal blocks for their extent along the axis and in height; the plane coordinate
 * comes from the first block. select builds an ordered set of positions, keeps only those in the
 * portal's frame, and returns them with an anchor point. Small portals get side columns and a top
 * row, shaped by a seed when it is nonzero. Large portals get a three-block cut at the top of one
 * side.
 */
package com.rensaren.cwsmoptimizations.feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class PortalBreakPattern
{
	public record Bounds(Direction.Axis axis, int plane, int minAlong, int maxAlong, int minY, int maxY)
	{
		public int width()
		{
			return maxAlong - minAlong + 1;
		}
		
		public int height()
		{
			return maxY - minY + 1;
		}
		
		public boolean large()
		{
			// A 2-wide, 3-tall portal is small; 4 wide or 5 tall makes it large.
			return width() >= 4 || height() >= 5;
		}
		
		public Vec3 point(double along, double y)
		{
			// The across-plane coordinate is set to the block centre; the along and y values pass
			// through as given.
			return axis == Direction.Axis.X ? new Vec3(along, y, plane + 0.5) : new Vec3(plane + 0.5, y, along);
		}
		
		public BlockPos block(int along, int y)
		{
			return axis == Direction.Axis.X ? new BlockPos(along, y, plane) : new BlockPos(plane, y, along);
		}
	}
	
	public record Cut(List<BlockPos> blocks, Vec3 anchor, Bounds bounds) {}
	
	public static Bounds bounds(PortalAmbush.Portal portal)
	{
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE, minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
		for(BlockPos pos : portal.blocks())
		{
			int along = portal.axis() == Direction.Axis.X ? pos.m_123341_() : pos.m_123343_();
			min = Math.min(min, along);
			max = Math.max(max, along);
			minY = Math.min(minY, pos.m_123342_());
			maxY = Math.max(maxY, pos.m_123342_());
		}
		BlockPos first = portal.blocks().get(0);
		return new Bounds(portal.axis(), portal.axis() == Direction.Axis.X ? first.m_123343_() : first.m_123341_(), min, max, minY, maxY);
	}
	
	public static Cut select(PortalAmbush.Portal portal, Vec3 player)
	{
		return select(portal, player, 0L);
	}
	
	public static Cut select(PortalAmbush.Portal portal, Vec3 player, long seed)
	{
		Bounds b = bounds(portal);
		double along = b.axis() == Direction.Axis.X ? player.f_82479_ : player.f_82481_;
		// The midpoint includes the far block: with minAlong 10 and maxAlong 11 it is 11.0, so a
		// player at 10.8 is low and the cut side is column 9.
		boolean low = along <= (b.minAlong() + b.maxAlong() + 1) / 2.0;
		int side = low ? b.minAlong() - 1 : b.maxAlong() + 1;
		Set<BlockPos> captured = new HashSet<>(portal.frame());
		Set<BlockPos> selected = new LinkedHashSet<>();
		BlockPos corner = b.block(side, b.maxY() + 1);
		if(!b.large())
		{
			// Scramble the seed before feeding it to the generator
			long mixed = seed;
			mixed ^= mixed >>> 33;
			mixed *= -49064778989728563L;
			mixed ^= mixed >>> 33;
			Random random = new Random(mixed);
			// With seed 0, the near column runs from minY+1 to the top, and the opposite column
			// starts above maxY so it adds nothing. Otherwise the start heights vary by one, and
			// the opposite column always starts above the near one.
			int shortHeight = seed == 0 ? 1 : 1 + random.nextInt(Math.min(2, b.height() - 1));
			int tallHeight = seed == 0 ? b.height() : Math.max(shortHeight + 1, b.height() - random.nextInt(2));
			int opposite = low ? b.maxAlong() + 1 : b.minAlong() - 1;
			for(int y = b.minY() + shortHeight; y <= b.maxY(); y++)
				selected.add(b.block(side, y));
			for(int y = b.minY() + tallHeight; y <= b.maxY(); y++)
				selected.add(b.block(opposite, y));
			// The top row reaches one column past each end so it includes the frame corners.
			for(int x = b.minAlong() - 1; x <= b.maxAlong() + 1; x++)
				selected.add(b.block(x, b.maxY()+1));
			if(seed != 0)
			{
				// Removes 0 to min(2, width-1) distinct bottom-frame blocks, choosing the columns
				// by shuffling.
				int missing = random.nextInt(Math.min(2, b.width() - 1) + 1);
				List<Integer> base = new ArrayList<>();
				for(int x = b.minAlong(); x <= b.maxAlong(); x++)
					base.add(x);
				Collections.shuffle(base, random);
				for(int i = 0; i < missing; i++)
					selected.add(b.block(base.get(i), b.minY()-1));
			}
			selected.removeIf(pos -> !captured.contains(pos));
			return new Cut(List.copyOf(selected), portal.center(), b);
		}
		// Takes the top three rows of the near side column: with maxY 70, rows 68 to 70.
		int bottom = b.maxY() - 2;
		for(int y = bottom; y < bottom + 3; y++)
			selected.add(b.block(side, y));
		// When the corner above the side is in the frame, the corner and the top block next to it
		// are taken. Otherwise the cut extends one row lower on the side, if that row is still
		// above minY.
		if(captured.contains(corner))
		{
			selected.add(corner);
			selected.add(b.block(low ? b.minAlong() : b.maxAlong(), b.maxY()+1));
		}
		else if(bottom > b.minY())
			selected.add(b.block(side, bottom-1));
		selected.removeIf(pos -> !captured.contains(pos));
		// The anchor sits one block inside the low edge, or on the high edge column, at
		// bottom+1.5: y 69.5 for maxY 70.
		return new Cut(List.copyOf(selected), b.point(low ? b.minAlong() + 1.0 : b.maxAlong(), bottom + 1.5), b);
	}
	
	private PortalBreakPattern() {}
}
