package net.minecraft.world.item;

import java.util.List;

import javax.annotation.Nullable;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Stand-in for Minecraft's Item (host); only what the mod calls and overrides. Food items start
 * eating on use; the mod's pills override the use flow methods.
 */
public class Item implements ItemLike {
    private final int maxStackSize;
    @Nullable
    private final FoodProperties food;

    public Item(Item.Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.food = properties.food;
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    /** use: food starts eating at once, anything else passes. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (food != null) {
            return ItemUtils.m_150959_(level, player, hand);
        }
        return new InteractionResultHolder<>(InteractionResult.PASS, player.m_21120_(hand));
    }

    /** finishUsingItem: plain items hand the stack back. */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        return stack;
    }

    /** getUseDuration in ticks; 0 means the item cannot be held in use. */
    public int m_8105_(ItemStack stack) {
        return food != null ? 32 : 0;
    }

    /** getUseAnimation. */
    public UseAnim m_6164_(ItemStack stack) {
        return food != null ? UseAnim.EAT : UseAnim.NONE;
    }

    /** appendHoverText: adds nothing by default. */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /** getDescription: the translatable name. */
    public Component m_41466_() {
        return Component.m_237115_(m_5524_());
    }

    /** getDescriptionId: {@code item.<namespace>.<path>} from the registry name. */
    public String m_5524_() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }

    /** Host-internal: most items one stack holds. */
    public int maxStackSize() {
        return maxStackSize;
    }

    /** Host-internal: modifiers this item gives while held in the slot. */
    public Multimap<Attribute, AttributeModifier> attributeModifiers(EquipmentSlot slot) {
        return ImmutableMultimap.of();
    }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    /** Builder of item settings; every call returns this builder. */
    public static class Properties {
        private int maxStackSize = 64;
        @Nullable
        private FoodProperties food;

        /** stacksTo. */
        public Item.Properties m_41487_(int size) {
            this.maxStackSize = size;
            return this;
        }

        /** food: makes the item edible. */
        public Item.Properties m_41489_(FoodProperties food) {
            this.food = food;
            return this;
        }
    }
}
