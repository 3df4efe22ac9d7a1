package com.example.xianxia_cultivation.content;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Block item of a spirit herb. Herbs feed the grade-one pills, so they carry the same gold grade
 * line as those pills.
 */
public class GradeOneHerbBlockItem extends BlockItem {
    public GradeOneHerbBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.cultivator_ascension.grade_1").m_130940_(ChatFormatting.GOLD));
    }
}
