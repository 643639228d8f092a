/*
 * Hands a tainted flesh block to plain, naturally spawned Endermen that carry nothing, when the
 * FLESH_ENDERMEN rule is on and a qualifying Wither Storm is nearby. spawn handles the
 * FinalizeSpawn event, walks the storms from StormLookup for the level and uses eligible to test
 * each one against the spawn position. For the first match it counts Endermen already carrying
 * tainted flesh around that storm and gives the block only if fewer than LOCAL_LIMIT are found.
 */
package com.rensaren.cwsmoptimizations.feature;

import com.rensaren.cwsmoptimizations.StormLookup;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.init.WitherStormModBlocks;
import nonamecrackers2.witherstormmod.common.init.WitherStormModEntityTypes;

public final class FleshCarryingEndermen {
    private FleshCarryingEndermen(){}

    // Search bounds around a storm and the carrier cap within them.
    public static final int HORIZONTAL_RANGE=128,VERTICAL_RANGE=192,LOCAL_LIMIT=12;

    /**
     * The storm must have exactly the WITHER_STORM type, share the level and report
     * isBeingTornApart; range is a cylinder, so dx 100 and dz 80 give 16400, above 128 squared
     * (16384), and fail.
     */
    public static boolean eligible(WitherStormEntity storm,ServerLevel level,double x,double y,double z){
        if(storm.m_6095_()!=WitherStormModEntityTypes.WITHER_STORM.get()|| storm.m_9236_()!=level||!storm.m_6084_()||storm.m_213877_()||
                storm.isDeadOrPlayingDead()||!storm.isBeingTornApart()) return false;
        double dx=storm.m_20185_()-x,dz=storm.m_20189_()-z;
        return dx*dx+dz*dz<=HORIZONTAL_RANGE*HORIZONTAL_RANGE&&Math.abs(storm.m_20186_()-y)<=VERTICAL_RANGE;
    }

    public static void spawn(MobSpawnEvent.FinalizeSpawn event){
        // Only natural spawns of plain Endermen that carry nothing.
        if(event.isCanceled()||event.isSpawnCancelled()||event.getSpawnType()!=MobSpawnType.NATURAL||!(event.getEntity()instanceof EnderMan enderman)||
                enderman.m_6095_()!=EntityType.f_20566_||enderman.m_32530_()!=null) return;

        ServerLevel level=event.getLevel().m_6018_();
        // The rule is read from the event's level, and Endermen whose own level differs are
        // skipped.
        if(enderman.m_9236_()!=level||!level.m_46469_().m_46207_(FeatureSettings.FLESH_ENDERMEN)) return;

        for(Entity entity:StormLookup.get(level))
            if(entity instanceof WitherStormEntity storm&&eligible(storm,level,event.getX(),event.getY(),event.getZ())){
                // The count uses a 256-wide, 384-tall box centred on the storm, whose corners
                // reach past the cylinder eligible tests.
                AABB area=new AABB(storm.m_20185_()-HORIZONTAL_RANGE,storm.m_20186_()-VERTICAL_RANGE,storm.m_20189_()-HORIZONTAL_RANGE,
                        storm.m_20185_()+HORIZONTAL_RANGE,storm.m_20186_()+VERTICAL_RANGE,storm.m_20189_()+HORIZONTAL_RANGE);
                int carriers=level.m_6443_(EnderMan.class,area,mob->mob.m_6084_()&&mob.m_32530_()!=null&&
                        mob.m_32530_().m_60713_(WitherStormModBlocks.TAINTED_FLESH_BLOCK.get())).size();
                // With 12 or more carriers the Enderman spawns unchanged and no later storm is
                // tried, since only the first eligible storm is ever checked.
                if(carriers>=LOCAL_LIMIT) return;

                enderman.m_32521_(WitherStormModBlocks.TAINTED_FLESH_BLOCK.get().m_49966_());
                return;
            }
    }
}
