/*
 * Registers the spiritual furnace recipes with JEI. It adds a category built from JEI's GUI
 * helper, the grade-one list from SpiritualFurnaceRecipes under that category's RECIPE_TYPE, and
 * the alchemy cauldron item as the catalyst for the same type.
 */
package com.example.xianxia_cultivation.integration.jei;

import com.example.xianxia_cultivation.content.SpiritualFurnaceRecipes;
import com.example.xianxia_cultivation.registry.ModItems;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

@JeiPlugin
public final class CultivatorAscensionJeiPlugin implements IModPlugin {
   /**
    * Returned by getPluginUid as this plugin's identifier.
    */
   private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("xianxia_cultivation", "jei_plugin");

   public ResourceLocation getPluginUid() {
      return UID;
   }

   public void registerCategories(IRecipeCategoryRegistration registration) {
      registration.addRecipeCategories(new IRecipeCategory[]{new SpiritualFurnaceRecipeCategory(registration.getJeiHelpers().getGuiHelper())});
   }

   public void registerRecipes(IRecipeRegistration registration) {
      // Uses the category's own RECIPE_TYPE so these recipes land in the category registered
      // above; a different type would not put them there.
      registration.addRecipes(SpiritualFurnaceRecipeCategory.RECIPE_TYPE, SpiritualFurnaceRecipes.gradeOneRecipes());
   }

   public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
      registration.addRecipeCatalyst(new ItemStack((ItemLike)ModItems.ALCHEMY_CAULDRON.get()), new RecipeType[]{SpiritualFurnaceRecipeCategory.RECIPE_TYPE});
   }
}
