/*
 * Offers the player two conversation topics with a specific elder entity, shown beside a live
 * portrait of that entity. Each topic button sends the chosen topic with the elder's entity id and
 * closes the screen, and a third button only closes it. Topic buttons are enabled by comparing the
 * player's realm and stage from ClientCultivationCache against fixed thresholds, and locked topics
 * get a tooltip. This check happens once, when init runs. The panel height is fixed, and the width
 * is clamped between 310 and 430 pixels.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;
import com.example.xianxia_cultivation.client.widget.XianxiaButton;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundElderTopicPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class UnknownElderTopicScreen extends Screen {
    private static final int PANEL_WIDTH = 430;
    private static final int PANEL_HEIGHT = 180;
    /**
     * Width reserved on the left for the portrait. The text and buttons start 18 pixels past it.
     */
    private static final int PORTRAIT_WIDTH = 92;

    private final int elderEntityId;
    private Button suppressionButton;
    private Button constitutionButton;

    public UnknownElderTopicScreen(int elderEntityId) {
        super(Component.m_237115_("dialogue.xianxia_cultivation.unknown_elder.title"));
        this.elderEntityId = elderEntityId;
    }

    @Override
    protected void m_7856_() {
        int x = panelX();
        int y = panelY();
        int textX = x + PORTRAIT_WIDTH + 18;
        // Buttons fill the space to the right of the portrait, less a 34-pixel margin. That is
        // 430-92-34 = 304 at full width and 184 at the minimum width of 310.
        int buttonWidth = panelWidth() - PORTRAIT_WIDTH - 34;

        suppressionButton = m_142416_(XianxiaButton.builder(Component.m_237115_("dialogue.xianxia_cultivation.topic.suppression"), button ->
                select(ServerboundElderTopicPacket.Topic.REALM_SUPPRESSION))
            .m_252987_(textX, y + 61, buttonWidth, 22)
            .m_253136_());
        constitutionButton = m_142416_(XianxiaButton.builder(Component.m_237115_("dialogue.xianxia_cultivation.topic.constitution"), button ->
                select(ServerboundElderTopicPacket.Topic.CONSTITUTION))
            .m_252987_(textX, y + 91, buttonWidth, 22)
            .m_253136_());
        m_142416_(XianxiaButton.builder(Component.m_237115_("dialogue.xianxia_cultivation.leave"), button -> m_7379_())
            .m_252987_(textX, y + 130, Math.min(100, buttonWidth), 20)
            .m_253136_());
        // This is the only call, so lock state reflects the cache when init runs and does not
        // follow later changes while the screen is open.
        updateAvailability();
    }

    private void updateAvailability() {
        ClientCultivationCache.CultivationSnapshot data = ClientCultivationCache.local();
        // powerRank turns realm and stage into one comparable number. Suppression unlocks at
        // QI_CONDENSATION stage 5 or any higher rank, and constitution unlocks at
        // FOUNDATION_ESTABLISHMENT stage 1 or higher.
        boolean canAwaken = CultivationRealm.powerRank(data.realm(), data.cultivationStage())
            >= CultivationRealm.powerRank(CultivationRealm.QI_CONDENSATION, 5);
        boolean canRename = CultivationRealm.powerRank(data.realm(), data.cultivationStage())
            >= CultivationRealm.powerRank(CultivationRealm.FOUNDATION_ESTABLISHMENT, 1);
        suppressionButton.f_93623_ = canAwaken;
        // Passing a null tooltip clears any lock hint, so an enabled button shows none.
        suppressionButton.m_257544_(canAwaken ? null
            : Tooltip.m_257550_(Component.m_237115_("dialogue.xianxia_cultivation.topic.suppression.locked")));
        constitutionButton.f_93623_ = canRename;
        constitutionButton.m_257544_(canRename ? null
            : Tooltip.m_257550_(Component.m_237115_("dialogue.xianxia_cultivation.topic.constitution.locked")));
    }

    /**
     * Sends the topic before closing, so each screen instance sends at most one choice through
     * these buttons.
     */
    private void select(ServerboundElderTopicPacket.Topic topic) {
        ModNetwork.sendElderTopic(elderEntityId, topic);
        m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        CultivationUiTheme.dimBackground(gg, f_96543_, f_96544_);
        int x = panelX();
        int y = panelY();
        int panelWidth = panelWidth();
        CultivationUiTheme.drawPanel(gg, x, y, panelWidth, PANEL_HEIGHT);
        CultivationUiTheme.drawInset(gg, x + 9, y + 9, PORTRAIT_WIDTH - 16, PANEL_HEIGHT - 18);
        renderPortrait(gg, x, y, mouseX, mouseY);

        int textX = x + PORTRAIT_WIDTH + 18;
        CultivationUiTheme.drawSectionHeader(gg, f_96547_, f_96539_,
            textX, y + 14, x + panelWidth - 12, -2706339);
        gg.m_280614_(f_96547_, Component.m_237115_("dialogue.xianxia_cultivation.topic.prompt"),
            textX, y + 38, -5391934, false);
        super.m_88315_(gg, mouseX, mouseY, partialTick);
    }

    private void renderPortrait(GuiGraphics gg, int panelX, int panelY, int mouseX, int mouseY) {
        // Skips the portrait when there is no client or level, or when the id does not resolve to
        // a living entity.
        if (f_96541_ == null || f_96541_.f_91073_ == null) {
            return;
        }
        Entity entity = f_96541_.f_91073_.m_6815_(elderEntityId);
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        int x = panelX + 47;
        int baseY = panelY + PANEL_HEIGHT - 17;
        // Clip the entity model to the portrait inset
        gg.m_280588_(panelX + 10, panelY + 10, panelX + PORTRAIT_WIDTH - 7, panelY + PANEL_HEIGHT - 10);
        // The finally block ends the clip even if entity rendering throws. Without it, later
        // drawing in the frame would stay clipped to the portrait area.
        try {
            // The model stands at panelX+47 with its base 17 pixels above the panel bottom, at
            // scale 37. The two mouse-relative offsets set the direction it faces.
            InventoryScreen.m_274545_(gg, x, baseY, 37, x - mouseX, panelY + 54 - mouseY, living);
        } finally {
            gg.m_280618_();
        }
    }

    private int panelWidth() {
        // Clamps the width between 310 and 430. A 400-wide window gives min(430, 384) = 384, while
        // a 300-wide window still gets 310, so panelX becomes (300-310)/2 = -5.
        return Math.min(PANEL_WIDTH, Math.max(310, f_96543_ - 16));
    }

    private int panelX() {
        return (f_96543_ - panelWidth()) / 2;
    }

    private int panelY() {
        // Keeps the top edge at least 8 pixels down. A 150-tall window gives max(8, -15) = 8.
        return Math.max(8, (f_96544_ - PANEL_HEIGHT) / 2);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
