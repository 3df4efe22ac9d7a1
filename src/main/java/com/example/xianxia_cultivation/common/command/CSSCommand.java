/*
 * Builds the /css command root and attaches the set, add, get, quest and utility subtrees.
 */
package com.example.xianxia_cultivation.common.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Root of the `/css` command tree; requires permission level 2.
 */
public final class CSSCommand {
    private CSSCommand() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> create() {
        // The permission check on the root applies to every subtree attached below it.
        return Commands.m_82127_("css")
                .requires(source -> source.m_6761_(2))
                .then(CSSCommandSet.create())
                .then(CSSCommandAdd.create())
                .then(CSSCommandGet.create())
                .then(CSSCommandQuest.create())
                .then(CSSCommandUtility.create());
    }
}
