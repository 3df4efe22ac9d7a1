package com.example.xianxia_cultivation.content;

import com.example.xianxia_cultivation.registry.ModItems;

import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * The alchemy cauldron's fixed recipe table: three herbs, one of each, in slot order, make one
 * pill. Each grade-one pill takes the herb named for its effect plus two base spirit herbs.
 */
public final class SpiritualFurnaceRecipes {
    private SpiritualFurnaceRecipes() {
    }

    /**
     * Built on each call, because the items exist only after registration.
     */
    public static List<SpiritualFurnaceRecipe> gradeOneRecipes() {
        return List.of(
                new SpiritualFurnaceRecipe(ModItems.SPIRIT_HERB_TIER_1.get(), ModItems.SPIRIT_HERB_TIER_2.get(),
                        ModItems.DEEP_ICE_LOTUS.get(), ModItems.PURE_CONDENSATION_PILL.get()),
                new SpiritualFurnaceRecipe(ModItems.SPIRIT_HERB_TIER_2.get(), ModItems.SPIRIT_HERB_TIER_3.get(),
                        ModItems.CRIMSON_VITAL_ROOT.get(), ModItems.BOILING_BLOOD_PILL.get()),
                new SpiritualFurnaceRecipe(ModItems.SPIRIT_HERB_TIER_1.get(), ModItems.SPIRIT_HERB_TIER_3.get(),
                        ModItems.ETHEREAL_WIND_ORCHID.get(), ModItems.SPIRITUAL_ECHO_PILL.get()));
    }

    /**
     * The pill made from slots 0-2 of the container, or an empty stack when no recipe matches.
     */
    public static ItemStack resultFor(Container inputs) {
        for (SpiritualFurnaceRecipe recipe : gradeOneRecipes()) {
            if (recipe.matches(inputs)) {
                return new ItemStack(recipe.result());
            }
        }
        return ItemStack.f_41583_;
    }

    public record SpiritualFurnaceRecipe(ItemLike first, ItemLike second, ItemLike third, ItemLike result) {
        private boolean matches(Container inputs) {
            return inputs.m_8020_(0).m_150930_(first.m_5456_())
                    && inputs.m_8020_(1).m_150930_(second.m_5456_())
                    && inputs.m_8020_(2).m_150930_(third.m_5456_());
        }
    }
}
