/*
 * Forge client event hooks for the mod's sounds. A menu sound plays when a screen from the mod's
 * screen package opens. At the end of each client tick the hooks advance the aura sound manager,
 * then start or stop a single flight loop for the local player. clear() stops the aura loops and
 * the flight loop.
 */
package com.example.xianxia_cultivation.client.sound;

import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "xianxia_cultivation", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientCustomSoundEvents {
    private static final String MOD_SCREEN_PACKAGE = "com.example.xianxia_cultivation.client.screen";
    /**
     * At most one flight loop is held at a time; null means none is held.
     */
    private static CultivatorFlightLoopSound flightLoop;

    private ClientCustomSoundEvents() {
    }

    @SubscribeEvent
    public static void playMenuOpenSound(ScreenEvent.Opening event) {
        // Matches on the package-name prefix, so screens in subpackages also play the sound.
        // Events with no new screen are ignored.
        if (event.getNewScreen() == null || !event.getNewScreen().getClass().getPackageName().startsWith(MOD_SCREEN_PACKAGE)) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ModSounds.MENU_OPEN.get(), 1.0F, 0.72F));
    }

    @SubscribeEvent
    public static void manageFlightLoop(TickEvent.ClientTickEvent event) {
        // Only the END phase continues, so the work runs once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientAuraSoundManager.tick(minecraft);

        LocalPlayer player = minecraft.f_91074_;
        // Flight audio needs a live player with the abilities flag set, a cultivator in the client
        // cache, and either flight or sword flight enabled.
        boolean shouldPlay = player != null
                && player.m_6084_()
                && player.m_150110_().f_35935_
                && ClientCultivationCache.local().isCultivator()
                && (ClientCultivationCache.local().flightEnabled()
                || ClientCultivationCache.local().swordFlightActive());

        if (shouldPlay) {
            // A loop that stopped itself, for example when the abilities flag was cleared, is
            // replaced by a new instance rather than reused.
            if (flightLoop == null || flightLoop.m_7801_()) {
                flightLoop = new CultivatorFlightLoopSound(player);
                minecraft.m_91106_().m_120367_(flightLoop);
            }
            return;
        }

        if (flightLoop != null) {
            flightLoop.stopLoop();
            flightLoop = null;
        }
    }

    public static void clear() {
        ClientAuraSoundManager.clear();
        if (flightLoop == null) {
            return;
        }
        flightLoop.stopLoop();
        flightLoop = null;
    }
}
