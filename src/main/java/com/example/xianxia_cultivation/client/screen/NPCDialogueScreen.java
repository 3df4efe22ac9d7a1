/*
 * Shows a dialogue panel in the bottom-left area for one elder entity, with the entity's model as
 * a portrait, the current page of text, a response button and a leave button. An
 * ElderDialogueContext supplies the page count and the translation keys for each page's line and
 * response. dialogueStep indexes into the context and moves forward on each response click. After
 * the last page, the screen sends an elder training action through ModNetwork if the context asks
 * for one, then closes. The entity is looked up by id on every frame.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.capability.ConstitutionType;
import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;
import com.example.xianxia_cultivation.client.widget.XianxiaButton;
import com.example.xianxia_cultivation.network.ElderDialogueContext;
import com.example.xianxia_cultivation.network.ModNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class NPCDialogueScreen extends Screen {
    private static final int PANEL_MARGIN = 20;
    private static final int PANEL_HEIGHT = 124;
    private static final int MAX_PANEL_WIDTH = 520;
    private static final int PORTRAIT_WIDTH = 86;
    private final int elderEntityId;
    private final ElderDialogueContext dialogueContext;
    private Component dialogue;
    private Button responseButton;
    private int dialogueStep;

    public NPCDialogueScreen(int elderEntityId, ElderDialogueContext dialogueContext) {
        super(Component.m_237115_("dialogue.xianxia_cultivation.unknown_elder.title"));
        this.elderEntityId = elderEntityId;
        // A null context falls back to REALM_SUPPRESSION_INTRO, so every later call can use
        // dialogueContext without a null check.
        this.dialogueContext = dialogueContext == null
                ? ElderDialogueContext.REALM_SUPPRESSION_INTRO
                : dialogueContext;
        // Page 0 matches the default dialogueStep of 0. m_7856_ resets neither value, so running
        // it again keeps the current page and button label.
        this.dialogue = dialogueLine(0);
    }

    @Override
    protected void m_7856_() {
        int panelX = panelX();
        int panelY = panelY();
        // Content begins right of the portrait column, which is 86 wide plus 14 spacing. m_88315_
        // repeats this arithmetic, so both methods must change together.
        int contentX = panelX + PORTRAIT_WIDTH + 14;
        int contentWidth = panelWidth() - PORTRAIT_WIDTH - 24;
        int gap = 6;
        // The response button gets the content width minus 96, which is room for the 90-wide leave
        // button and the 6 gap, with a floor of 80. Example: a 520 panel gives content 410 and a
        // response button of 314, and the leave button lands at contentX + 320, ending at the
        // content's right edge.
        int buttonWidth = Math.max(80, contentWidth - 96);
        int buttonY = panelY + PANEL_HEIGHT - 27;
        // The reference is kept so advanceDialogue can relabel the button for each new page.
        responseButton = m_142416_(XianxiaButton
                .builder(responseButtonText(), ignored -> advanceDialogue())
                .m_252987_(contentX, buttonY, buttonWidth, 20)
                .m_253136_());
        m_142416_(XianxiaButton
                .builder(Component.m_237115_("dialogue.xianxia_cultivation.leave"), ignored -> m_7379_())
                .m_252987_(contentX + buttonWidth + gap, buttonY, 90, 20)
                .m_253136_());
    }

    private void advanceDialogue() {
        // A page remains while step + 1 is below pageCount. With pageCount 4, clicks move 0→1→2→3,
        // and the fourth click takes the closing path below.
        if (dialogueStep + 1 < dialogueContext.pageCount()) {
            dialogueStep++;
            dialogue = dialogueLine(dialogueStep);
            responseButton.m_93666_(responseButtonText());
            return;
        }
        // Only contexts whose sendsAction is true notify ModNetwork; the others just close.
        if (dialogueContext.sendsAction()) {
            ModNetwork.sendElderTrainingAction(elderEntityId, dialogueContext);
        }
        m_7379_();
    }

    private Component dialogueLine(int step) {
        if (dialogueContext == ElderDialogueContext.CONSTITUTION_INTRO && step == 3) {
            return Component.m_237110_(dialogueContext.lineKey(step),
                    Component.m_237115_(ConstitutionType.NATURAL_SPIRITUAL_BODY.getTranslationKey()));
        }
        return Component.m_237115_(dialogueContext.lineKey(step));
    }

    private Component responseButtonText() {
        return Component.m_237115_(dialogueContext.responseKey(dialogueStep));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        CultivationUiTheme.dimBackground(graphics, f_96543_, f_96544_);
        int panelX = panelX();
        int panelY = panelY();
        int panelWidth = panelWidth();
        int contentX = panelX + PORTRAIT_WIDTH + 14;
        int contentWidth = panelWidth - PORTRAIT_WIDTH - 24;
        CultivationUiTheme.drawPanel(graphics, panelX, panelY, panelWidth, PANEL_HEIGHT);
        int portraitX = panelX + 8;
        int portraitY = panelY + 8;
        CultivationUiTheme.drawInset(graphics, portraitX, portraitY,
                PORTRAIT_WIDTH - 14, PANEL_HEIGHT - 16);
        renderElderPortrait(graphics, panelX, panelY, mouseX, mouseY);

        CultivationUiTheme.drawSectionHeader(graphics, f_96547_, f_96539_,
                contentX, panelY + 11, panelX + panelWidth - 10, -2706339);
        int textY = panelY + 31;
        for (FormattedCharSequence line : f_96547_.m_92923_(dialogue, contentWidth)) {
            if (textY + f_96547_.f_92710_ > panelY + PANEL_HEIGHT - 31) {
                break;
            }
            graphics.m_280649_(f_96547_, line, contentX, textY, -1577745, false);
            textY += f_96547_.f_92710_ + 2;
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderElderPortrait(GuiGraphics graphics, int panelX, int panelY, int mouseX, int mouseY) {
        // Without a level, or when the id does not resolve to a LivingEntity, the portrait inset
        // is left empty.
        if (f_96541_ == null || f_96541_.f_91073_ == null) {
            return;
        }
        Entity entity = f_96541_.f_91073_.m_6815_(elderEntityId);
        if (!(entity instanceof LivingEntity livingEntity)) {
            return;
        }
        int modelX = panelX + 44;
        int modelY = panelY + PANEL_HEIGHT - 15;
        // Look offsets are the cursor's distance from the model's x and from a point 42 below the
        // panel top.
        float lookX = modelX - mouseX;
        float lookY = panelY + 42 - mouseY;
        // The bounds sit 1 inside the inset drawn in m_88315_. The finally block makes sure
        // m_280618_ runs after the model draw even if that draw throws.
        graphics.m_280588_(panelX + 9, panelY + 9,
                panelX + PORTRAIT_WIDTH - 7, panelY + PANEL_HEIGHT - 9);
        try {
            InventoryScreen.m_274545_(graphics, modelX, modelY,
                    33, lookX, lookY, livingEntity);
        } finally {
            graphics.m_280618_();
        }
    }

    private int panelX() {
        // Keeps the panel 20 from the left, dropping as low as 4 when f_96543_ minus the panel
        // width and 4 leaves less room.
        return Math.min(PANEL_MARGIN, Math.max(4, f_96543_ - panelWidth() - 4));
    }

    private int panelY() {
        // Places the panel 20 above the bottom edge, but never closer than 8 to the top.
        return Math.max(8, f_96544_ - PANEL_HEIGHT - PANEL_MARGIN);
    }

    private int panelWidth() {
        // The margin passed to responsiveWidth is f_96543_ / 12 held between 4 and 20: 120 gives
        // 10, and 240 or more gives 20.
        return CultivationUiTheme.responsiveWidth(f_96543_, MAX_PANEL_WIDTH,
                Math.min(PANEL_MARGIN, Math.max(4, f_96543_ / 12)));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
