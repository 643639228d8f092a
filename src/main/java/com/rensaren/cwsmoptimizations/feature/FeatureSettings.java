/*
 * Registers boolean gamerules and packs them, together with four server config switches, into a
 * bit mask whose bit positions are the option ids used in FeatureNetwork messages. mask builds the
 * bits from the player's level rules and the config; sync, details and respond send Policy,
 * Parameters and Options, respond sending all three. parameter and change apply client requests
 * that pass the m_20310_(2) check, then resend state to the requester and, where a change affects
 * everyone, to other players too. The order of RULES fixes both optionId and the reverse mapping
 * in change, so the two must be edited together.
 */
package com.rensaren.cwsmoptimizations.feature;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;

public final class FeatureSettings {
    private FeatureSettings(){}
    /**
     * Builds a MISC-category boolean rule from a name and default; every call happens in a static
     * field initializer, so all rules exist once the class is loaded.
     */
    private static GameRules.Key<GameRules.BooleanValue> rule(String name,boolean initial){
        return GameRules.m_46189_(name,GameRules.Category.MISC,GameRules.BooleanValue.m_46250_(initial));
    }

    public static final GameRules.Key<GameRules.BooleanValue> OFFHAND=rule("cwsmOffhandFixes",true);
    public static final GameRules.Key<GameRules.BooleanValue> CHECKPOINT=rule("cwsmBowelsCheckpoint",true);
    public static final GameRules.Key<GameRules.BooleanValue> CROPS=rule("cwsmCropWithering",true);
    public static final GameRules.Key<GameRules.BooleanValue> DESTROY_CROPS=rule("cwsmCropDestruction",true);
    public static final GameRules.Key<GameRules.BooleanValue> TENTACLES=rule("cwsmGradualTentacles",true);
    public static final GameRules.Key<GameRules.BooleanValue> PARROTS=rule("cwsmParrotImitation",true);
    public static final GameRules.Key<GameRules.BooleanValue> EYE_CLUSTERS=rule("cwsmEyeClusterAbsorption",false);
    public static final GameRules.Key<GameRules.BooleanValue> PORTALS=rule("cwsmPortalTentacles",true);
    public static final GameRules.Key<GameRules.BooleanValue> FLESH_ENDERMEN=rule("cwsmFleshCarryingEndermen",true);
    public static final GameRules.Key<GameRules.BooleanValue> BOOK_PROTECTION=rule("cwsmCommandBookProtection",true);
    public static final GameRules.Key<GameRules.BooleanValue> BEAM_ESCAPE=rule("cwsmBeamEscape",false);

    /**
     * Protocol id of the last rule: its RULES index 12 maps through optionId to 12 + 4 = 16.
     */
    public static final int INJURED_NO_SKULLS_ID=16;
    public static final GameRules.Key<GameRules.BooleanValue> INJURED_NO_SKULLS=rule("cwsmInjuredHeadsCannotShoot",true);
    /**
     * Thirteen entries whose positions are the indexes optionId converts; index 0 is
     * FeatureLab.HALLUCINATIONS.
     */
    public static final List<GameRules.Key<GameRules.BooleanValue>> RULES=List.of(FeatureLab.HALLUCINATIONS,OFFHAND,CHECKPOINT,CROPS,DESTROY_CROPS,
            TENTACLES,PARROTS,EYE_CLUSTERS,PORTALS,FLESH_ENDERMEN,BOOK_PROTECTION,BEAM_ESCAPE,INJURED_NO_SKULLS);

    /**
     * Empty on purpose: calling it loads the class, which runs the static initializers that
     * register the rules.
     */
    public static void initialize(){}

    /**
     * Traced: index 3 gives 3, index 6 gives 7, index 9 (FLESH_ENDERMEN) gives 12, index 10
     * (BOOK_PROTECTION) gives 14, index 12 gives 16.
     */
    private static int optionId(int ruleIndex){
        // Protocol IDs: 0-4 rules, 5 item damage, 6-9 rules, 10 fake items, 11 hallucinations,
        // 12 Endermen, 13 large portals, 14-16 rules.
        return ruleIndex < 5 ? ruleIndex : ruleIndex < 9 ? ruleIndex + 1 : ruleIndex == 9 ? 12 : ruleIndex + 4;
    }

    public static int mask(ServerPlayer player) {
        int mask = 0;
        // Each rule for which the level's m_46207_ returns true sets the bit at its protocol id,
        // so CHECKPOINT at index 2 sets 1 << 2 = 0x4.
        for (int i = 0; i < RULES.size(); i++)
            if (player.m_9236_().m_46469_().m_46207_(RULES.get(i))) mask |= 1 << optionId(i);

        // The config switches fill the ids optionId skips: 0x20 is bit 5, 0x400 bit 10, 0x800 bit
        // 11 and 0x2000 bit 13.
        if (FeatureConfig.ITEM_DAMAGE.get()) mask |= 0x20;
        if (FeatureConfig.FAKE_ITEMS.get()) mask |= 0x400;
        if (FeatureConfig.ALLOW_HALLUCINATIONS.get()) mask |= 0x800;
        if (FeatureConfig.LARGE_PORTALS.get()) mask |= 0x2000;
        return mask;
    }

    public static void sync(ServerPlayer player){
        // Policy pairs the mask with m_46472_().m_135782_() of the player's level.
        FeatureNetwork.send(player,new FeatureNetwork.Policy(player.m_9236_().m_46472_().m_135782_(),mask(player)));
    }
    public static void details(ServerPlayer player){
        // Parameters carries the m_20310_(2) result and one snapshot value per FeatureParameter
        // ordinal.
        FeatureNetwork.send(player,new FeatureNetwork.Parameters(player.m_20310_(2),FeatureParameter.snapshot()));
    }
    public static void respond(ServerPlayer player){
        // Sends Options, then Policy through sync, then Parameters through details; the mask is
        // computed once here and again in sync.
        FeatureNetwork.send(player,new FeatureNetwork.Options(mask(player),player.m_20310_(2),FeatureConfig.ALLOW_HALLUCINATIONS.get()));
        sync(player);
        details(player);
    }

    public static void parameter(ServerPlayer player,FeatureNetwork.SetParameter request){
        boolean accepted=FeatureParameter.set(player,request.id(),request.value());
        // An accepted value is resent to every listed player; a refused one goes back only to the
        // requester, resetting their view, and ParameterResult reports the outcome either way.
        if(accepted) for(ServerPlayer other:player.f_8924_.m_6846_().m_11314_()) details(other);
        else details(player);
        FeatureNetwork.send(player,new FeatureNetwork.ParameterResult(request.id(),request.value(),accepted));
    }

    public static void change(ServerPlayer player,FeatureNetwork.SetOption option){
        // Players failing m_20310_(2) change nothing but still get the final respond, which
        // rewrites their client state from the server.
        if(player.m_20310_(2)){
            int id=option.id();
            // Id 7, for example, selects index 6 (PARROTS), matching optionId(6) = 7.
            if(id>=0&&id<5||id>=6&&id<=9){
                // Convert protocol IDs back to contiguous gamerule indices.
                player.m_9236_().m_46469_().m_46170_(RULES.get(id<5?id:id-1))
                        .m_46246_(option.enabled(),player.f_8924_);
            } else if(id==5&&FeatureConfig.ITEM_DAMAGE.get()!=option.enabled()){
                // Id 5 only arrives here when the value differs, so an unchanged request skips the
                // save; ids 10, 11 and 13 save every time.
                FeatureConfig.ITEM_DAMAGE.set(option.enabled());
                FeatureConfig.SERVER.save();
            } else if((id==10||id==11)){
                (id==10?FeatureConfig.FAKE_ITEMS:FeatureConfig.ALLOW_HALLUCINATIONS).set(option.enabled());
                FeatureConfig.SERVER.save();
            } else if(id==12){
                // Rules past index 8 sit at ids 12 and 14 to 16, so they are named directly
                // instead of through the index formula.
                player.m_9236_().m_46469_().m_46170_(FLESH_ENDERMEN).m_46246_(option.enabled(),player.f_8924_);
            } else if(id==14||id==15){
                player.m_9236_().m_46469_().m_46170_(id==14?BOOK_PROTECTION:BEAM_ESCAPE)
                        .m_46246_(option.enabled(),player.f_8924_);
            } else if(id==INJURED_NO_SKULLS_ID){
                player.m_9236_().m_46469_().m_46170_(INJURED_NO_SKULLS).m_46246_(option.enabled(),player.f_8924_);
                // Other players receive this change at once; the requester gets it from the final
                // respond, and other rule changes are not pushed here.
                for(ServerPlayer other:player.f_8924_.m_6846_().m_11314_()) if(other!=player) respond(other);
            }
            else if(id==13){FeatureConfig.LARGE_PORTALS.set(option.enabled());FeatureConfig.SERVER.save();}
        }
        // Runs for refused requests and unknown ids such as 17 or negatives, so the client always
        // gets a reply.
        respond(player);
    }
}
