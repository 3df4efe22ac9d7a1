/*
 * Looping flight sound for the local player, played at a fixed volume of 0.48 and pitch of 1 with
 * no distance attenuation. On each tick it stops itself once the player is removed, is no longer
 * alive, or has the abilities flag cleared. stopLoop lets ClientCustomSoundEvents end it from
 * outside.
 */
package com.example.xianxia_cultivation.client.sound;

import com.example.xianxia_cultivation.registry.ModSounds;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

final class CultivatorFlightLoopSound extends AbstractTickableSoundInstance {
    private final LocalPlayer player;

    CultivatorFlightLoopSound(LocalPlayer player) {
        super(ModSounds.FLIGHT_LOOP.get(), SoundSource.PLAYERS, RandomSource.m_216327_());
        this.player = player;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 0.48F;
        this.f_119574_ = 1.0F;
        this.f_119582_ = true;
        this.f_119580_ = SoundInstance.Attenuation.NONE;
    }

    @Override
    public void m_7788_() {
        if (player.m_213877_() || !player.m_6084_() || !player.m_150110_().f_35935_) {
            m_119609_();
        }
    }

    void stopLoop() {
        m_119609_();
    }
}
