/*
 * Registers the command tree built by CSSCommand.create() with the dispatcher each time Forge
 * fires RegisterCommandsEvent. The annotation subscribes the static handler on the Forge event
 * bus.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.common.command.CSSCommand;

import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CultivationCommands {
    private CultivationCommands() {
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(CSSCommand.create());
    }
}
