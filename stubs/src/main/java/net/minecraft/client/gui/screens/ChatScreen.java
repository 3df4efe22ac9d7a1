package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Stand-in for the host's chat input screen; the mod only tests for it. */
public class ChatScreen extends Screen {
    public ChatScreen(String initial) {
        super(Component.m_237119_());
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
