/*
 * Describes how JEI shows a spiritual furnace recipe: a blank 150×58 area with three input slots
 * in a row, one output slot to the right, and a furnace-texture arrow drawn between them. The
 * constructor builds every drawable once from the GUI helper. setRecipe puts the recipe's first,
 * second, third and result items into the slots, and draw adds only the arrow.
 */
package com.example.xianxia_cultivation.integration.jei;

import com.example.xianxia_cultivation.content.SpiritualFurnaceRecipes;
import com.example.xianxia_cultivation.registry.ModItems;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class SpiritualFurnaceRecipeCategory implements IRecipeCategory<SpiritualFurnaceRecipes.SpiritualFurnaceRecipe> {
   /**
    * Shared with the plugin, which registers the recipes and the catalyst under this same type.
    */
   public static final RecipeType<SpiritualFurnaceRecipes.SpiritualFurnaceRecipe> RECIPE_TYPE = RecipeType.create("xianxia_cultivation", "spiritual_furnace", SpiritualFurnaceRecipes.SpiritualFurnaceRecipe.class);
   private static final int WIDTH = 150;
   private static final int HEIGHT = 58;
   private final IDrawable background;
   private final IDrawable icon;
   private final IDrawable slotBackground;
   private final IDrawable progressArrow;

   public SpiritualFurnaceRecipeCategory(IGuiHelper guiHelper) {
      // Left blank, so only the slot backgrounds, items and arrow show.
      this.background = guiHelper.createBlankDrawable(WIDTH, HEIGHT);
      this.icon = guiHelper.createDrawableItemStack(new ItemStack((ItemLike)ModItems.ALCHEMY_CAULDRON.get()));
      this.slotBackground = guiHelper.getSlotDrawable();
      // Crops the 24×17 region at (79, 34) from the vanilla furnace texture.
      this.progressArrow = guiHelper.drawableBuilder(ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/container/furnace.png"), 79, 34, 24, 17).build();
   }

   public RecipeType<SpiritualFurnaceRecipes.SpiritualFurnaceRecipe> getRecipeType() {
      return RECIPE_TYPE;
   }

   public Component getTitle() {
      return Component.m_237115_("block.xianxia_cultivation.alchemy_cauldron");
   }

   public IDrawable getBackground() {
      return this.background;
   }

   public IDrawable getIcon() {
      return this.icon;
   }

   public void setRecipe(IRecipeLayoutBuilder builder, SpiritualFurnaceRecipes.SpiritualFurnaceRecipe recipe, IFocusGroup focuses) {
      // Inputs sit 22 pixels apart at x 10, 32 and 54, all at y 20; each slot background is offset
      // by -1, -1, so it starts one pixel up and left of the item position.
      builder.addSlot(RecipeIngredientRole.INPUT, 10, 20).setBackground(this.slotBackground, -1, -1).addItemStack(new ItemStack(recipe.first()));
      builder.addSlot(RecipeIngredientRole.INPUT, 32, 20).setBackground(this.slotBackground, -1, -1).addItemStack(new ItemStack(recipe.second()));
      builder.addSlot(RecipeIngredientRole.INPUT, 54, 20).setBackground(this.slotBackground, -1, -1).addItemStack(new ItemStack(recipe.third()));
      // The output sits at x 120; the gap between the third input at 54 and this slot holds the
      // arrow drawn at x 84.
      builder.addSlot(RecipeIngredientRole.OUTPUT, 120, 20).setBackground(this.slotBackground, -1, -1).addItemStack(new ItemStack(recipe.result()));
   }

   public void draw(SpiritualFurnaceRecipes.SpiritualFurnaceRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics graphics, double mouseX, double mouseY) {
      // The arrow starts at (84, 21), and its 24-pixel width reaches x 108, just left of the
      // output slot at 120.
      this.progressArrow.draw(graphics, 84, 21);
   }
}
