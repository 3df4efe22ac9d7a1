/*
 * Looping aura sound for one player, whose volume and pitch ease each tick toward targets taken
 * from that player's aura render state. ClientAuraSoundManager sets the requested flag. While
 * requested, the volume follows the aura's current intensity; once unrequested, the sound fades
 * and stops itself below a small threshold. The local player's loop is placed at zero coordinates
 * with no attenuation, and other players' loops are placed on their body.
 */
package com.example.xianxia_cultivation.client.sound;

import com.example.xianxia_cultivation.client.aura.AuraRenderManager;
import com.example.xianxia_cultivation.client.aura.AuraRenderState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

final class QiAuraLoopSound extends AbstractTickableSoundInstance {
    private static final boolean USE_TEMPORARY_VANILLA_PLACEHOLDER = true;
    private static final float BASE_VOLUME = 0.24F;
    private static final float FULL_QI_VOLUME_BONUS = 0.10F;
    private static final float FULL_QI_PITCH_BONUS = 0.04F;
    private static final float VOLUME_RESPONSE = 0.14F;
    private static final float PITCH_RESPONSE = 0.08F;

    private final Player owner;
    private boolean requested;

    QiAuraLoopSound(Player owner) {
        // Seeding the random source from the owner's UUID gives each player's loop the same seed
        // every time it is created.
        super(resolveSound(), SoundSource.PLAYERS, RandomSource.m_216335_(owner.m_20148_().getLeastSignificantBits()));
        this.owner = owner;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 0.0F;
        this.f_119574_ = 1.0F;
        // For the local player this flag makes updatePosition use zero coordinates, and the
        // attenuation is none. Other players get their own position and linear falloff.
        this.f_119582_ = owner == Minecraft.m_91087_().f_91074_;
        this.f_119580_ = this.f_119582_ ? SoundInstance.Attenuation.NONE : SoundInstance.Attenuation.LINEAR;
        updatePosition();
    }

    /**
     * Returns true so the instance can start while its volume is still 0, as set in the
     * constructor, and then fade in.
     */
    @Override
    public boolean m_7767_() {
        return true;
    }

    @Override
    public void m_7788_() {
        if (owner.m_213877_() || !owner.m_6084_()) {
            m_119609_();
            return;
        }

        updatePosition();
        AuraRenderState state = AuraRenderManager.update(owner, owner.f_19797_);
        // Example factors: qiRatio 0 scales the volume by 0.92 and qiRatio 1 by 1.0, and a
        // fullQiBlend of 1 adds another 10%. The target pitch runs from 1.0 up to 1.045.
        float audibleIntensity = requested ? state.currentIntensity() : 0.0F;
        float targetVolume = BASE_VOLUME
                * Mth.m_14116_(audibleIntensity)
                * (0.92F + state.qiRatio() * 0.08F)
                * (1.0F + state.fullQiBlend() * FULL_QI_VOLUME_BONUS);
        float targetPitch = 1.0F + state.qiRatio() * 0.005F + state.fullQiBlend() * FULL_QI_PITCH_BONUS;

        // Exponential smoothing: each tick closes 14% of the volume gap and 8% of the pitch gap.
        // From a volume of 0 toward a target of 0.2, the first tick reaches 0.028.
        this.f_119573_ += (targetVolume - this.f_119573_) * VOLUME_RESPONSE;
        this.f_119574_ += (targetPitch - this.f_119574_) * PITCH_RESPONSE;

        // Stops only when unrequested and after the volume has eased below 0.0025. A requested
        // loop keeps playing even when its volume is very low.
        if (!requested && this.f_119573_ < 0.0025F) {
            m_119609_();
        }
    }

    void setRequested(boolean requested) {
        this.requested = requested;
    }

    boolean belongsTo(Player player) {
        return owner == player;
    }

    void stopLoop() {
        m_119609_();
    }

    private void updatePosition() {
        if (this.f_119582_) {
            this.f_119575_ = 0.0D;
            this.f_119576_ = 0.0D;
            this.f_119577_ = 0.0D;
            return;
        }
        this.f_119575_ = owner.m_20185_();
        // Raised by 0.52 of the owner's height so the sound comes from about mid-body.
        this.f_119576_ = owner.m_20186_() + owner.m_20206_() * 0.52D;
        this.f_119577_ = owner.m_20189_();
    }

    // Vanilla loop used as a stand-in until a dedicated aura sound exists.
    private static SoundEvent resolveSound() {
        return SoundEvents.f_11737_;
    }
}
