/*
 * Holds the active portal strikes on the client, at most one per storm UUID, fills the store from
 * network packets and draws it every frame. receive checks each strike, passes it to PortalSounds,
 * and then either removes the storm's entry (duration 0) or stores it. For entry strikes it also
 * keeps a weak reference to the storm entity if that entity is loaded. render ticks the sounds and
 * drops strikes that have expired or belong to another dimension. It then draws exit strikes with
 * emitAnimated and entry strikes along PortalTentaclePath, flushing the tentacle render type once
 * at the end.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.rensaren.cwsmoptimizations.feature.FeatureNetwork;
import com.rensaren.cwsmoptimizations.feature.PortalTentaclePath;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

/**
 * Local pairs a strike with a weak reference, so the map does not keep a removed storm entity
 * reachable. For exit strikes the reference holds null.
 */
public final class PortalTentacles { private PortalTentacles() {} private record Local(FeatureNetwork.PortalStrike strike,WeakReference<WitherStormEntity>owner){} private static final Map<UUID,Local>strikes=new HashMap<>(); private static final ResourceLocation TEXTURE=new ResourceLocation("witherstormmod","textures/entity/tentacle/tentacle.png");
    /**
     * A strike is ignored if it is for another dimension, has a non-finite vector or size, or has
     * a half size outside 0.5–10.5. PortalSounds never sees such a strike.
     */
    public static void receive(FeatureNetwork.PortalStrike s){Minecraft mc=Minecraft.m_91087_();if(mc.f_91073_==null||!mc.f_91073_.m_46472_().m_135782_().equals(s.dimension())||!finite(s.origin())||!finite(s.portal())||!finite(s.apertureCenter())||!Float.isFinite(s.halfWidth())||!Float.isFinite(s.halfHeight())||s.halfWidth()<0.5F||s.halfWidth()>10.5F||s.halfHeight()<0.5F||s.halfHeight()>10.5F)return;PortalSounds.receive(s);
    // A duration of 0 cancels the storm's strike. When 16 storms are already stored, a new storm
    // is ignored but an existing one can still be replaced.
    if(s.duration()==0)strikes.remove(s.storm());else{if(strikes.size()>=16&&!strikes.containsKey(s.storm()))return;WitherStormEntity owner=null;if(!s.exit())for(Entity e:mc.f_91073_.m_104735_())if(e.m_20148_().equals(s.storm())&&e instanceof WitherStormEntity w){owner=w;break;}strikes.put(s.storm(),new Local(s,new WeakReference<>(owner)));}}
    private static boolean finite(Vec3 v){return Double.isFinite(v.f_82479_)&&Double.isFinite(v.f_82480_)&&Double.isFinite(v.f_82481_);}
    /**
     * Age is game time since the start, so a strike is removed once more than duration ticks have
     * passed.
     */
    public static void render(RenderLevelStageEvent event){PortalSounds.tick();Minecraft mc=Minecraft.m_91087_();if(mc.f_91073_==null||mc.f_91074_==null||strikes.isEmpty())return;strikes.values().removeIf(l->{FeatureNetwork.PortalStrike s=l.strike;return !mc.f_91073_.m_46472_().m_135782_().equals(s.dimension())||mc.f_91073_.m_46467_()-s.start()>s.duration();});
    // While the policy is not yet known, strikes are kept but not drawn; when feature 9 is
    // disabled, all of them are discarded. Light is sampled at the player. An exit strike starts
    // 0.25 blocks from its origin toward the portal. An entry strike's root follows the live storm
    // at 40% of its height.
    if(!VisualFeaturePolicy.known(mc.f_91073_))return;if(!VisualFeaturePolicy.enabled(mc.f_91073_,9))strikes.clear();else{Vec3 camera=event.getCamera().m_90583_();PoseStack stack=event.getPoseStack();MultiBufferSource.BufferSource buffers=mc.m_91269_().m_110104_();RenderType type=RenderType.m_110458_(TEXTURE);VertexConsumer consumer=buffers.m_6299_(type);int light=mc.m_91290_().m_114394_(mc.f_91074_,event.getPartialTick());for(Local l:strikes.values()){FeatureNetwork.PortalStrike s=l.strike;float age=mc.f_91073_.m_46467_()-s.start()+event.getPartialTick();if(s.exit()){Vec3 normal=s.portal().m_82546_(s.origin()).m_82541_();PortalTentacleMesh.emitAnimated(s.origin().m_82549_(normal.m_82490_(0.25)),normal,age,camera,stack,consumer,light,s.halfWidth(),s.halfHeight(),s.apertureCenter());continue;}float extent=PortalTentaclePath.extent(age,false);if(extent<0.002)continue;Vec3 origin=s.origin();WitherStormEntity w=l.owner.get();if(w!=null&&!w.m_213877_())origin=w.m_20318_(event.getPartialTick()).m_82520_(0,w.m_20206_()*0.4,0);PortalTentacleMesh.emit(origin,s.portal(),extent,s.exit(),camera,stack,consumer,light);}buffers.m_109912_(type);}}public static void clear(){strikes.clear();PortalSounds.clear();}}
