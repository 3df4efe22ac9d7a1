package net.minecraftforge.network;

import host.HostNetwork;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;

/**
 * Stand-in for Forge's menu-opening hook (host). The server builds the menu for the player; the
 * client, reached as by a packet, builds its own copy from the block position and opens the
 * screen registered for the menu type.
 */
public final class NetworkHooks {
    private static int lastWindowId;

    private NetworkHooks() {
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        // Forge cycles ids 1 to 100 per player; this counter is shared by all players.
        int windowId = lastWindowId = lastWindowId % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(windowId, player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        if (player != HostNetwork.localPlayer()) return;
        MenuType<?> type = menu.menuType();
        Component title = provider.m_5446_();
        HostNetwork.queueToClient(() -> {
            Minecraft minecraft = Minecraft.m_91087_();
            LocalPlayer local = minecraft.f_91074_;
            if (local == null) return;
            FriendlyByteBuf data = new FriendlyByteBuf(Unpooled.buffer());
            // Forge sends the position packed by writeBlockPos; this stub writes three ints, x, y,
            // z.
            data.writeInt(pos.m_123341_());
            data.writeInt(pos.m_123342_());
            data.writeInt(pos.m_123343_());
            AbstractContainerMenu clientMenu = type instanceof IForgeMenuType<?> forgeType
                    ? forgeType.create(windowId, local.m_150109_(), data)
                    : type.create(windowId, local.m_150109_());
            local.f_36096_ = clientMenu;
            minecraft.m_91152_(MenuScreens.create(type, clientMenu, local.m_150109_(), title));
        });
    }
}
