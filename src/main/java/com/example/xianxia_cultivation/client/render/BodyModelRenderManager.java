/*
 * Swaps a PlayerRenderer's model for a body-type-specific CultivatorPlayerModel around each player
 * render, then puts the old model back. register must run first for a renderer: it builds one
 * model per BodyType and an empty stack. beginRender picks a model through resolveBodyType, copies
 * field values and part flags into it, pushes the current model and installs the chosen one.
 * endRender pops the stack and reinstalls what it finds. Calls must be paired per renderer; nested
 * pairs unwind last-in first-out.
 */
package com.example.xianxia_cultivation.client.render;

import com.example.xianxia_cultivation.capability.BodyType;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.model.CultivatorPlayerModel;
import com.example.xianxia_cultivation.client.screen.CharacterCreationScreen;

import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

public final class BodyModelRenderManager {
    /**
     * Keyed by reference identity, so renderers registered with different slim flags never share
     * model instances.
     */
    private static final Map<PlayerRenderer, EnumMap<BodyType, CultivatorPlayerModel>> MODELS = new IdentityHashMap<>();
    /**
     * Holds the models displaced by beginRender, one entry for each beginRender that has not yet
     * been matched by endRender.
     */
    private static final Map<PlayerRenderer, ArrayDeque<PlayerModel<AbstractClientPlayer>>> MODEL_STACKS = new IdentityHashMap<>();

    private BodyModelRenderManager() {
    }

    /**
     * Calling this again for the same renderer replaces its model set and resets its stack, which
     * drops any models still waiting to be restored.
     */
    public static void register(PlayerRenderer renderer, EntityModelSet modelSet, boolean slim) {
        EnumMap<BodyType, CultivatorPlayerModel> bodyModels = new EnumMap<>(BodyType.class);
        for (BodyType bodyType : BodyType.values()) {
            bodyModels.put(bodyType, new CultivatorPlayerModel(
                    modelSet.m_171103_(CultivatorPlayerModel.layerLocation(bodyType, slim)), slim, bodyType));
        }
        MODELS.put(renderer, bodyModels);
        MODEL_STACKS.put(renderer, new ArrayDeque<>());
    }

    public static void beginRender(PlayerRenderer renderer, AbstractClientPlayer player) {
        EnumMap<BodyType, CultivatorPlayerModel> bodyModels = MODELS.get(renderer);
        ArrayDeque<PlayerModel<AbstractClientPlayer>> stack = MODEL_STACKS.get(renderer);
        // An unregistered renderer is left untouched, and endRender then finds no stack and also
        // does nothing.
        if (bodyModels == null || stack == null) {
            return;
        }

        PlayerModel<AbstractClientPlayer> previous = renderer.m_7200_();
        CultivatorPlayerModel selected = bodyModels.get(resolveBodyType(player));
        if (selected == null) {
            return;
        }

        // Copying before the swap lets the body-type model render with the values and part flags
        // already prepared on the renderer's current model.
        copyRenderState(previous, selected);
        // Example: two nested calls first push the original model O, then the first selected model
        // S1. The first endRender reinstalls S1 and the second reinstalls O.
        stack.push(previous);
        renderer.f_115290_ = selected;
    }

    public static void endRender(PlayerRenderer renderer) {
        ArrayDeque<PlayerModel<AbstractClientPlayer>> stack = MODEL_STACKS.get(renderer);
        if (stack != null && !stack.isEmpty()) {
            renderer.f_115290_ = stack.pop();
        }
    }

    /**
     * The local player with CharacterCreationScreen open sees the screen's preview body type;
     * every other case uses the synced ClientCultivationCache value. A null from either source
     * falls back to STANDARD.
     */
    public static BodyType resolveBodyType(AbstractClientPlayer player) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (player == minecraft.f_91074_ && minecraft.f_91080_ instanceof CharacterCreationScreen creationScreen) {
            BodyType preview = creationScreen.getPreviewBodyType();
            return preview != null ? preview : BodyType.STANDARD;
        }
        BodyType synced = ClientCultivationCache.get(player).bodyType();
        return synced != null ? synced : BodyType.STANDARD;
    }

    private static void copyRenderState(PlayerModel<AbstractClientPlayer> source,
            PlayerModel<AbstractClientPlayer> target) {
        target.f_102608_ = source.f_102608_;
        target.f_102609_ = source.f_102609_;
        target.f_102610_ = source.f_102610_;
        target.f_102815_ = source.f_102815_;
        target.f_102816_ = source.f_102816_;
        target.f_102817_ = source.f_102817_;
        target.f_102818_ = source.f_102818_;
        // m_8009_ runs before the per-part assignments below, so for each listed part the copied
        // flag is the value left afterwards.
        target.m_8009_(source.f_102810_.f_104207_);
        target.f_102808_.f_104207_ = source.f_102808_.f_104207_;
        target.f_102809_.f_104207_ = source.f_102809_.f_104207_;
        target.f_102810_.f_104207_ = source.f_102810_.f_104207_;
        target.f_102811_.f_104207_ = source.f_102811_.f_104207_;
        target.f_102812_.f_104207_ = source.f_102812_.f_104207_;
        target.f_102813_.f_104207_ = source.f_102813_.f_104207_;
        target.f_102814_.f_104207_ = source.f_102814_.f_104207_;
        target.f_103375_.f_104207_ = source.f_103375_.f_104207_;
        target.f_103374_.f_104207_ = source.f_103374_.f_104207_;
        target.f_103377_.f_104207_ = source.f_103377_.f_104207_;
        target.f_103376_.f_104207_ = source.f_103376_.f_104207_;
        target.f_103378_.f_104207_ = source.f_103378_.f_104207_;
    }
}
