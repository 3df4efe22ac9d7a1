/*
 * Runs a three-page character creation flow (appearance, destiny, identity) whose pending choices
 * live in this object's fields until the confirm button sends them through ModNetwork. m_7856_
 * seeds those fields once from ClientCultivationCache.local(), clears every widget reference, and
 * then builds only the current page's widgets plus the back and next pair; changePage swaps the
 * page and calls m_232761_. m_88315_ draws labels, cards and the colour picker from the same
 * layout helpers the init methods use, so a widget's position and its drawn label must change
 * together. Qi colour is edited as hue, saturation and brightness through a drawn wheel and slider
 * driven by the mouse handlers, and each update recomputes the packed RGB. Identity and appearance
 * controls are disabled whenever the snapshot reports a cultivator who has already chosen both
 * race and qi colour.
 */
package com.example.xianxia_cultivation.client.screen;

import com.example.xianxia_cultivation.capability.BodyType;
import com.example.xianxia_cultivation.capability.KarmaStanding;
import com.example.xianxia_cultivation.capability.PlayerRace;
import com.example.xianxia_cultivation.capability.SkinSource;
import com.example.xianxia_cultivation.client.ClientCultivationCache;
import com.example.xianxia_cultivation.client.ui.CultivationUiTheme;
import com.example.xianxia_cultivation.client.widget.XianxiaButton;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.network.ServerboundRerollAttributePacket;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.awt.Color;
import java.util.Arrays;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class CharacterCreationScreen extends Screen {
	/**
	 * Preferred panel size. panelWidth and panelHeight pass these to CultivationUiTheme together
	 * with SCREEN_MARGIN, and every content and layout helper further down is derived from the
	 * result.
	 */
	private static final int PREFERRED_PANEL_WIDTH = 600;
	private static final int PREFERRED_PANEL_HEIGHT = 390;
	private static final int SCREEN_MARGIN = 8;
	private static final int FIELD_HEIGHT = 18;
	private static final int BUTTON_HEIGHT = 20;
	/**
	 * Triangle count for each circle fan, so each triangle spans 3 degrees of hue (360 / 120); the
	 * wheel fill and its dark backing circle both use it.
	 */
	private static final int COLOR_WHEEL_SEGMENTS = 120;
	private Page page = Page.APPEARANCE;
	/**
	 * Set on the first run of initializeStateIfNeeded so later runs of m_7856_ keep the player's
	 * in-progress edits instead of reloading them from the cache.
	 */
	private boolean stateInitialized;
	private String firstName = "";
	private String surname = "";
	/**
	 * Packed 0xRRGGBB with no alpha byte. It is kept in step with the three HSB floats below: the
	 * wheel and slider edit those floats, and updateSelectedRgb folds them back into this value.
	 */
	private int selectedAuraColorRgb = 0xFFFFFF;
	/**
	 * Hue lies in [0,1) from the wheel angle, saturation in [0,1] from distance to the wheel
	 * centre, and value in [0,1] from the brightness slider.
	 */
	private float selectedHue;
	private float selectedSaturation;
	private float selectedValue = 1.0F;
	private PlayerRace selectedRace = PlayerRace.HUMAN;
	private BodyType selectedBodyType = BodyType.STANDARD;
	private SkinSource selectedSkinSource = SkinSource.ACCOUNT;
	private KarmaStanding selectedAlignment = KarmaStanding.NEUTRAL;
	private EditBox firstNameBox;
	private EditBox surnameBox;
	private Button rerollTalentButton;
	private Button rerollTraitButton;
	private Button raceButton;
	private Button previousBodyButton;
	private Button nextBodyButton;
	private Button previousSkinButton;
	private Button nextSkinButton;
	/**
	 * Indexed in KarmaStanding.values() order. renderIdentitySelectionOutline and
	 * updateAlignmentButtonMessages look up the standing for a button by that same index.
	 */
	private final Button[] alignmentButtons = new Button[KarmaStanding.values().length];
	private Button backButton;
	private Button nextButton;
	/**
	 * At most one of these two flags is set by a press, and m_7979_ keeps updating whichever
	 * control the press started on until m_6348_ clears it.
	 */
	private boolean draggingColorWheel;
	private boolean draggingBrightness;

	public CharacterCreationScreen() {
		super(Component.m_237115_("cultivation.screen.character_creation.title"));
	}

	@Override
	protected void m_7856_() {
		// Runs first so the selection fields are filled before any page init reads them to build
		// widgets.
		initializeStateIfNeeded();
		// Every page-specific widget reference is cleared so that updateButtonState and the
		// outline pass skip the widgets of pages that are not shown; only the current page's init
		// assigns new ones.
		firstNameBox = null;
		surnameBox = null;
		rerollTalentButton = null;
		rerollTraitButton = null;
		raceButton = null;
		previousBodyButton = null;
		nextBodyButton = null;
		previousSkinButton = null;
		nextSkinButton = null;
		Arrays.fill(alignmentButtons, null);
		switch (page) {
			case APPEARANCE -> initAppearancePage();
			case DESTINY -> initDestinyPage();
			case IDENTITY -> initIdentityPage();
		}
		// Navigation is built after the page widgets, and updateButtonState runs last so the new
		// widgets start with the current lock and validity state.
		initNavigation();
		updateButtonState();
	}

	private void initializeStateIfNeeded() {
		if (stateInitialized) {
			return;
		}
		ClientCultivationCache.CultivationSnapshot snapshot = ClientCultivationCache.local();
		boolean locked = isIdentityLocked(snapshot);
		// With no chosen colour the picker starts at white; syncPickerFromSelectedColor then turns
		// 0xFFFFFF into hue 0, saturation 0, value 1, which puts the wheel marker at the centre
		// and the slider marker at its right end.
		selectedAuraColorRgb = snapshot.hasChosenQiColor() ? snapshot.auraColorRgb() : 0xFFFFFF;
		syncPickerFromSelectedColor();
		selectedRace = snapshot.race() == null ? PlayerRace.HUMAN : snapshot.race();
		selectedBodyType = snapshot.bodyType() == null ? BodyType.STANDARD : snapshot.bodyType();
		selectedSkinSource = snapshot.skinSource() == null ? SkinSource.ACCOUNT : snapshot.skinSource();
		selectedAlignment = KarmaStanding.fromKarma(snapshot.playerKarma());
		// A blank first name falls back to the name from f_96541_.f_91074_.m_36316_() only when
		// the identity is already locked and both references exist; otherwise the snapshot value,
		// possibly blank, is kept.
		firstName = snapshot.firstName().isBlank()
				&& locked
				&& f_96541_ != null
				&& f_96541_.f_91074_ != null
				? f_96541_.f_91074_.m_36316_().getName()
				: snapshot.firstName();
		// A blank surname is replaced by a translated default only when locked, so a locked player
		// never ends up with an empty surname shown.
		surname = snapshot.surname().isBlank() && locked
				? Component.m_237115_("cultivation.screen.character_creation.default_surname").getString()
				: snapshot.surname();
		stateInitialized = true;
	}

	private void initAppearancePage() {
		boolean locked = isIdentityLocked(ClientCultivationCache.local());
		int x = contentX();
		int width = contentWidth();
		// Preview area is 58% of the content width but never under 110. For a content width of 572
		// that is 331, which gives controlsX = x + 339 and controlsWidth = 572 - 339 - 10 = 223.
		// renderAppearancePage repeats the same formula, so both must change together.
		int previewWidth = Math.max(110, width * 58 / 100);
		int controlsX = x + previewWidth + 8;
		int controlsWidth = x + width - controlsX - 10;
		int skinButtonY = appearanceSkinButtonY();
		// The arrow buttons only change the selection field; the skin name between them is drawn
		// by renderAppearancePage from selectedSkinSource.
		previousSkinButton = XianxiaButton.builder(
				Component.m_237113_("<"), button -> {
					selectedSkinSource = selectedSkinSource.previous();
					updateButtonState();
				}).m_252987_(controlsX, skinButtonY, 28, BUTTON_HEIGHT).m_253136_();
		// Uses the same lock rule that updateButtonState reapplies afterwards, so locked players
		// cannot change the skin.
		previousSkinButton.f_93623_ = !locked;
		m_142416_(previousSkinButton);
		nextSkinButton = XianxiaButton.builder(
				Component.m_237113_(">"), button -> {
					selectedSkinSource = selectedSkinSource.next();
					updateButtonState();
				}).m_252987_(controlsX + controlsWidth - 28, skinButtonY, 28, BUTTON_HEIGHT).m_253136_();
		nextSkinButton.f_93623_ = !locked;
		m_142416_(nextSkinButton);

		int buttonY = appearanceBodyButtonY();
		previousBodyButton = XianxiaButton.builder(
				Component.m_237113_("<"), button -> {
					selectedBodyType = selectedBodyType.previous();
					updateButtonState();
				}).m_252987_(controlsX, buttonY, 28, BUTTON_HEIGHT).m_253136_();
		previousBodyButton.f_93623_ = !locked;
		m_142416_(previousBodyButton);
		nextBodyButton = XianxiaButton.builder(
				Component.m_237113_(">"), button -> {
					selectedBodyType = selectedBodyType.next();
					updateButtonState();
				}).m_252987_(controlsX + controlsWidth - 28, buttonY, 28, BUTTON_HEIGHT).m_253136_();
		nextBodyButton.f_93623_ = !locked;
		m_142416_(nextBodyButton);
	}

	private void initDestinyPage() {
		ClientCultivationCache.CultivationSnapshot snapshot = ClientCultivationCache.local();
		int x = contentX();
		int y = contentY();
		int width = contentWidth();
		int gap = 8;
		// Two cards split the width with an 8-pixel gap. For a content width of 572 and height of
		// 302 each card is (572 - 8) / 2 = 282 wide and 302 - 46 = 256 tall, with 74 as the height
		// floor. renderDestinyPage must compute identical values.
		int cardWidth = (width - gap) / 2;
		int cardY = y + 42;
		int cardHeight = Math.max(74, contentHeight() - 46);
		// The click handler updates the button's own message right away, because raceButtonText
		// reads selectedRace.
		raceButton = XianxiaButton.builder(raceButtonText(), button -> {
					selectedRace = selectedRace.next();
					button.m_93666_(raceButtonText());
				})
				.m_252987_(x + 8, y + 18, width - 16, BUTTON_HEIGHT)
				.m_253136_();
		raceButton.f_93623_ = !isIdentityLocked(snapshot);
		m_142416_(raceButton);

		// A click only sends a reroll request. The talent card reads
		// ClientCultivationCache.local() when it is drawn, so a new talent appears only once that
		// cache holds one.
		rerollTalentButton = XianxiaButton.builder(
				Component.m_237115_("cultivation.screen.awakening.reroll_talent"),
				button -> ModNetwork.sendRerollAttributeRequest(ServerboundRerollAttributePacket.RerollType.TALENT))
				.m_252987_(x + 8, cardY + cardHeight - 28, cardWidth - 16, BUTTON_HEIGHT)
				.m_253136_();
		m_142416_(rerollTalentButton);

		int traitX = x + cardWidth + gap;
		rerollTraitButton = XianxiaButton.builder(
				Component.m_237115_("cultivation.screen.awakening.reroll_trait"),
				button -> ModNetwork.sendRerollAttributeRequest(ServerboundRerollAttributePacket.RerollType.TRAIT))
				.m_252987_(traitX + 8, cardY + cardHeight - 28, cardWidth - 16, BUTTON_HEIGHT)
				.m_253136_();
		m_142416_(rerollTraitButton);
	}

	private void initIdentityPage() {
		ClientCultivationCache.CultivationSnapshot snapshot = ClientCultivationCache.local();
		boolean locked = isIdentityLocked(snapshot);
		int x = contentX();
		int y = contentY();
		// For a left column of 242 the fields are 222 wide, leaving 10-pixel padding on each side.
		int fieldWidth = identityLeftWidth() - 20;
		firstNameBox = new EditBox(f_96547_, x + 10, y + 47, fieldWidth, FIELD_HEIGHT,
				Component.m_237115_("cultivation.screen.character_creation.first_name"));
		firstNameBox.m_94199_(24);
		firstNameBox.m_94144_(firstName);
		firstNameBox.m_94186_(!locked);
		// Each keystroke copies the text into the field and refreshes buttons, so the confirm
		// button's enabled state tracks name validity as the player types.
		firstNameBox.m_94151_(value -> {
			firstName = value;
			updateButtonState();
		});
		m_142416_(firstNameBox);

		surnameBox = new EditBox(f_96547_, x + 10, y + 82, fieldWidth, FIELD_HEIGHT,
				Component.m_237115_("cultivation.screen.character_creation.surname"));
		surnameBox.m_94199_(24);
		surnameBox.m_94144_(surname);
		surnameBox.m_94186_(!locked);
		surnameBox.m_94151_(value -> {
			surname = value;
			updateButtonState();
		});
		m_142416_(surnameBox);

		// Alignment row sits at most 138 below the content top and moves up on short panels. For
		// example, a content height of 150 gives y + 108. renderIdentityPage uses the same
		// expression to place the row label and footer.
		int alignmentY = y + Math.min(138, contentHeight() - 42);
		int gap = 4;
		// Three buttons share the field width with two 4-pixel gaps. For a field width of 222 each
		// button is (222 - 8) / 3 = 71 wide.
		int buttonWidth = (fieldWidth - gap * 2) / 3;
		KarmaStanding[] standings = KarmaStanding.values();
		for (int index = 0; index < standings.length; index++) {
			KarmaStanding standing = standings[index];
			// Each lambda captures its own standing, so a click selects that standing and rebuilds
			// all three labels to move the bracket marks.
			alignmentButtons[index] = XianxiaButton.builder(alignmentButtonText(standing), button -> {
						selectedAlignment = standing;
						updateAlignmentButtonMessages();
					})
					.m_252987_(x + 10 + index * (buttonWidth + gap), alignmentY, buttonWidth, BUTTON_HEIGHT)
					.m_253136_();
			alignmentButtons[index].f_93623_ = !locked;
			m_142416_(alignmentButtons[index]);
		}
	}

	private void initNavigation() {
		// Navigation row sits 30 pixels above the panel bottom, inside the 38 pixels that
		// contentHeight leaves below the content area.
		int y = panelY() + panelHeight() - 30;
		backButton = XianxiaButton.builder(Component.m_237115_("cultivation.screen.character_creation.back"),
				button -> changePage(page.previous()))
				.m_252987_(panelX() + 14, y, 92, BUTTON_HEIGHT)
				.m_253136_();
		// Back is enabled on every page except the first.
		backButton.f_93623_ = page != Page.APPEARANCE;
		m_142416_(backButton);

		Component action = page == Page.IDENTITY
				? Component.m_237115_("cultivation.screen.confirm")
				: Component.m_237115_("cultivation.screen.character_creation.next");
		// On the last page the same button confirms instead of advancing; its enabled state is
		// governed by isCreationValid in updateButtonState.
		nextButton = XianxiaButton.builder(action, button -> {
					if (page == Page.IDENTITY) {
						confirmCreation();
					} else {
						changePage(page.next());
					}
				})
				.m_252987_(panelX() + panelWidth() - 106, y, 92, BUTTON_HEIGHT)
				.m_253136_();
		m_142416_(nextButton);
	}

	private void changePage(Page nextPage) {
		// Page.next and Page.previous return the same page at either end, so this early return
		// keeps the screen from being rebuilt with nothing changed.
		if (nextPage == page) {
			return;
		}
		page = nextPage;
		// Drag flags are reset so that a drag started on the identity page cannot keep updating
		// the colour after the page has changed.
		draggingColorWheel = false;
		draggingBrightness = false;
		m_232761_();
	}

	private void confirmCreation() {
		// Rechecked here even though the button is disabled while invalid, because its enabled
		// state is only refreshed by updateButtonState.
		if (!isCreationValid()) {
			return;
		}
		// Names are sent trimmed, so "  Li " is sent as "Li"; the colour is sent as packed RGB
		// without alpha.
		ModNetwork.sendConfirmCharacterCreation(firstName.trim(), surname.trim(), selectedAuraColorRgb,
				selectedRace, selectedBodyType, selectedSkinSource, selectedAlignment);
		m_7379_();
	}

	@Override
	public void m_86600_() {
		// Refreshes every button from the cache whenever m_86600_ runs, so reroll counts and lock
		// changes that arrive from the cache show without any input from the player.
		updateButtonState();
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		CultivationUiTheme.dimBackground(graphics, f_96543_, f_96544_);
		renderShell(graphics);
		switch (page) {
			case APPEARANCE -> renderAppearancePage(graphics, mouseX, mouseY);
			case DESTINY -> renderDestinyPage(graphics);
			case IDENTITY -> renderIdentityPage(graphics);
		}
		// The alignment outline is drawn after super.m_88315_ so that it lands on top of whatever
		// that call draws.
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
		if (page == Page.IDENTITY) {
			renderIdentitySelectionOutline(graphics);
		}
	}

	private void renderShell(GuiGraphics graphics) {
		int x = panelX();
		int y = panelY();
		CultivationUiTheme.drawPanel(graphics, x, y, panelWidth(), panelHeight());
		// Title is centred on the screen's horizontal middle, which is also the panel's centre
		// because panelX centres the panel.
		CultivationUiTheme.drawCenteredScaledString(graphics, f_96547_, f_96539_, f_96543_ / 2, y + 11,
				panelWidth() - 44, -2706339, false);
		renderProgress(graphics);
	}

	private void renderProgress(GuiGraphics graphics) {
		int y = panelY() + 31;
		int left = panelX() + 28;
		// The divisor 3 matches the number of Page constants. For a panel width of 600 each
		// segment is (600 - 56) / 3 = 181, and step i is centred at left + 181 * i + 90.
		int segment = (panelWidth() - 56) / 3;
		Page[] pages = Page.values();
		for (int i = 0; i < pages.length; i++) {
			int center = left + segment * i + segment / 2;
			// The current step and all earlier steps use the reached colour.
			boolean reached = i <= page.ordinal();
			int color = reached ? -7747371 : -8945014;
			Component label = Component.m_237113_(Integer.toString(i + 1))
					.m_130946_(" ")
					.m_7220_(Component.m_237115_(pages[i].translationKey));
			CultivationUiTheme.drawCenteredScaledString(graphics, f_96547_, label, center, y, segment - 20,
					color, false);
			if (i < pages.length - 1) {
				// The connector is 18 pixels wide and centred on the boundary between two
				// segments, hence the -9.
				int lineStart = left + segment * (i + 1) - 9;
				graphics.m_280509_(lineStart, y + 5, lineStart + 18, y + 6,
						reached ? -5665203 : 1079208826);
			}
		}
	}

	private void renderAppearancePage(GuiGraphics graphics, int mouseX, int mouseY) {
		int x = contentX();
		int y = contentY();
		int width = contentWidth();
		int height = contentHeight();
		CultivationUiTheme.drawCard(graphics, x, y, width, height);
		CultivationUiTheme.drawSectionHeader(graphics, f_96547_,
				Component.m_237115_("cultivation.screen.character_creation.appearance"),
				x + 10, y + 9, x + width - 10, -9850944);

		// Must match the preview width in initAppearancePage so that the labels line up with the
		// arrow buttons created there.
		int previewWidth = Math.max(110, width * 58 / 100);
		int previewRight = x + previewWidth;
		CultivationUiTheme.drawInset(graphics, x + 8, y + 25, previewWidth - 12, height - 33);
		renderPlayerPreview(graphics, mouseX, mouseY, x + 8, y + 25, previewWidth - 12, height - 33);

		CultivationUiTheme.drawSectionHeader(graphics, f_96547_,
				Component.m_237115_("cultivation.screen.character_creation.skin"),
				previewRight + 8, y + 34, x + width - 10, -2706339);
		int skinButtonY = appearanceSkinButtonY();
		// Labels are centred in the area right of the preview, between the two arrows. The width
		// limit subtracts 74 to keep text clear of both 28-pixel buttons, with a floor of 34.
		CultivationUiTheme.drawCenteredScaledString(graphics, f_96547_,
				Component.m_237115_(selectedSkinSource.getTranslationKey()),
				previewRight + (width - previewWidth) / 2, skinButtonY + 6,
				Math.max(34, width - previewWidth - 74), -1577745, false);

		int bodyButtonY = appearanceBodyButtonY();
		CultivationUiTheme.drawSectionHeader(graphics, f_96547_,
				Component.m_237115_("cultivation.screen.character_creation.body_type"),
				previewRight + 8, bodyButtonY - 22, x + width - 10, -2706339);
		CultivationUiTheme.drawCenteredScaledString(graphics, f_96547_,
				Component.m_237115_(selectedBodyType.getTranslationKey()),
				previewRight + (width - previewWidth) / 2, bodyButtonY + 6,
				Math.max(34, width - previewWidth - 74), -1577745, false);

		CultivationUiTheme.drawCenteredScaledString(graphics, f_96547_,
				Component.m_237115_("cultivation.screen.character_creation.body_type_cosmetic"),
				previewRight + (width - previewWidth) / 2, y + height - 17,
				Math.max(44, width - previewWidth - 20), -8945014, false);
	}

	private void renderPlayerPreview(GuiGraphics graphics, int mouseX, int mouseY,
			int x, int y, int width, int height) {
		// Nothing is drawn when f_96541_ or its f_91074_ is missing, or when the area is too small
		// (under 24 wide or 36 tall) to hold a figure.
		if (f_96541_ == null || f_96541_.f_91074_ == null || width < 24 || height < 36) {
			return;
		}
		int centerX = x + width / 2;
		int bottomY = y + height - 5;
		// Figure scale follows a third of the area height, with limits 28 and 66 passed to
		// m_14045_.
		int scale = Mth.m_14045_(height / 3, 28, 66);
		// Look offsets are the mouse distance from the figure's centre and from a point 38% down
		// the area, capped at ±50 horizontally and ±40 vertically.
		float lookX = Mth.m_14036_(centerX - mouseX, -50.0F, 50.0F);
		float lookY = Mth.m_14036_(y + height * 0.38F - mouseY, -40.0F, 40.0F);

		// m_280588_ and m_280618_ are paired around the draw with try/finally, so the second call
		// runs even if the figure draw throws.
		graphics.m_280588_(x + 1, y + 1, x + width - 1, y + height - 1);
		try {
			InventoryScreen.m_274545_(graphics, centerX, bottomY, scale, lookX, lookY, f_96541_.f_91074_);
		} finally {
			graphics.m_280618_();
		}
	}

	private void renderDestinyPage(GuiGraphics graphics) {
		ClientCultivationCache.CultivationSnapshot snapshot = ClientCultivationCache.local();
		int x = contentX();
		int y = contentY();
		int width = contentWidth();
		int height = contentHeight();
		int gap = 8;
		int cardWidth = (width - gap) / 2;
		int cardY = y + 42;
		// These values repeat initDestinyPage exactly, so the reroll buttons stay inside the cards
		// drawn here.
		int cardHeight = Math.max(74, height - 46);

		CultivationUiTheme.drawCard(graphics, x, y, width, height);
		graphics.m_280614_(f_96547_,
				Component.m_237115_("cultivation.screen.character_creation.race"),
				x + 10, y + 7, -5391934, false);
		// The badge takes at most half the card width and is right-aligned 170 pixels or less from
		// the right edge.
		CultivationUiTheme.drawBadge(graphics, f_96547_,
				Component.m_237110_("cultivation.screen.awakening.rerolls_remaining",
						new Object[]{snapshot.remainingRerolls()}),
				x + width - Math.min(170, width / 2), y + 4, Math.min(160, width / 2 - 8),
				-5665203);

		renderTalentCard(graphics, snapshot, x, cardY, cardWidth, cardHeight);
		renderTraitCard(graphics, snapshot, x + cardWidth + gap, cardY, cardWidth, cardHeight);
	}

	private void renderTalentCard(GuiGraphics graphics, ClientCultivationCache.CultivationSnapshot snapshot,
			int x, int y, int width, int height) {
		CultivationUiTheme.drawInset(graphics, x, y, width, height);
		CultivationUiTheme.drawSectionHeader(graphics, f_96547_,
				Component.m_237115_("cultivation.screen.character_creation.talent"),
				x + 8, y + 8, x + width - 8, -2706339);
		// Cards shorter than 118 pixels use 10-pixel row spacing instead of 15, so five rows still
		// fit inside the 74-pixel minimum card height (last row at y + 60).
		boolean compact = height < 118;
		int nameY = compact ? y + 20 : y + 24;
		int tierY = compact ? y + 30 : y + 39;
		int qiY = compact ? y + 40 : y + 54;
		int regenY = compact ? y + 50 : y + 69;
		int noteY = compact ? y + 60 : y + 84;
		drawScaledString(graphics, Component.m_237115_(snapshot.talent().getTranslationKey()),
				x + 10, nameY, width - 20, -2706339);
		drawScaledString(graphics, Component.m_237110_(
						"cultivation.screen.character_creation.talent_tier_quality",
						new Object[]{snapshot.talent().getTier(),
								Component.m_237115_(snapshot.talent().getQualityTranslationKey())}),
				x + 10, tierY, width - 20, -5391934);
		drawScaledString(graphics, Component.m_237110_(
						"cultivation.screen.character_creation.talent_main_future",
						new Object[]{formatMultiplier(snapshot.talent().getMainMultiplier())}),
				x + 10, qiY, width - 20, -5391934);
		drawScaledString(graphics, Component.m_237110_(
						"cultivation.screen.character_creation.talent_regen_future",
						new Object[]{formatFutureMultiplier(snapshot.talent().getFutureQiRegenMultiplier())}),
				x + 10, regenY, width - 20, -5391934);
		drawScaledString(graphics,
				Component.m_237115_("cultivation.screen.character_creation.talent_future_note"),
				x + 10, noteY, width - 20, -8945014);
	}

	private void renderTraitCard(GuiGraphics graphics, ClientCultivationCache.CultivationSnapshot snapshot,
			int x, int y, int width, int height) {
		CultivationUiTheme.drawInset(graphics, x, y, width, height);
		CultivationUiTheme.drawSectionHeader(graphics, f_96547_,
				Component.m_237115_("cultivation.screen.character_creation.trait"),
				x + 8, y + 8, x + width - 8, snapshot.trait().getColor());
		// Same compact rule as the talent card; the name row is followed by four multiplier rows.
		boolean compact = height < 118;
		int nameY = compact ? y + 20 : y + 24;
		int qiY = compact ? y + 32 : y + 43;
		int damageY = compact ? y + 42 : y + 58;
		int healthY = compact ? y + 52 : y + 73;
		int defenseY = compact ? y + 62 : y + 88;
		drawScaledString(graphics, Component.m_237115_(snapshot.trait().getTranslationKey()),
				x + 10, nameY, width - 20, snapshot.trait().getColor());
		drawScaledString(graphics, Component.m_237110_(
						"cultivation.screen.character_creation.multiplier_qi",
						new Object[]{formatMultiplier(snapshot.trait().getQiMultiplier())}),
				x + 10, qiY, width - 20, -5391934);
		drawScaledString(graphics, Component.m_237110_(
						"cultivation.screen.character_creation.multiplier_damage",
						new Object[]{formatMultiplier(snapshot.trait().getDamageMultiplier())}),
				x + 10, damageY, width - 20, -5391934);
		drawScaledString(graphics, Component.m_237110_(
						"cultivation.screen.character_creation.multiplier_health",
						new Object[]{formatMultiplier(snapshot.trait().getMaxHealthMultiplier())}),
				x + 10, healthY, width - 20, -5391934);
		drawScaledString(graphics, Component.m_237110_(
						"cultivation.screen.character_creation.multiplier_defense",
						new Object[]{formatMultiplier(snapshot.trait().getDefenseMultiplier())}),
				x + 10, defenseY, width - 20, -5391934);
	}

	private void renderIdentityPage(GuiGraphics graphics) {
		ClientCultivationCache.CultivationSnapshot snapshot = ClientCultivationCache.local();
		boolean locked = isIdentityLocked(snapshot);
		int x = contentX();
		int y = contentY();
		int width = contentWidth();
		int height = contentHeight();
		int leftWidth = identityLeftWidth();
		// The right column takes what is left after the left column and an 8-pixel gap.
		// colorWheelCenterX, colorWheelRadius and updateSelectedBrightness repeat this split, so
		// they must stay in step with it.
		int rightX = x + leftWidth + 8;
		int rightWidth = width - leftWidth - 8;

		CultivationUiTheme.drawCard(graphics, x, y, leftWidth, height);
		CultivationUiTheme.drawSectionHeader(graphics, f_96547_,
				Component.m_237115_("cultivation.screen.character_creation.identity"),
				x + 10, y + 9, x + leftWidth - 10, -9850944);
		// Joined and trimmed so that a missing surname leaves no trailing space: "Li" and "" show
		// as "Li".
		Component namePreview = Component.m_237113_((firstName + " " + surname).trim());
		CultivationUiTheme.drawCenteredScaledString(graphics, f_96547_, namePreview,
				x + leftWidth / 2, y + 24, leftWidth - 20, -2706339, false);
		graphics.m_280614_(f_96547_,
				Component.m_237115_("cultivation.screen.character_creation.first_name"),
				x + 10, y + 37, -5391934, false);
		graphics.m_280614_(f_96547_,
				Component.m_237115_("cultivation.screen.character_creation.surname"),
				x + 10, y + 72, -5391934, false);
		// Same expression as in initIdentityPage; the label sits 13 pixels above the buttons and
		// the footer sits 23 below them, but never lower than 12 above the card bottom.
		int alignmentY = y + Math.min(138, height - 42);
		graphics.m_280614_(f_96547_,
				Component.m_237115_("cultivation.screen.character_creation.alignment"),
				x + 10, alignmentY - 13, -5391934, false);
		// Shows the chosen alignment's description when the form is valid, and otherwise the
		// message asking for names.
		Component footer = isCreationValid()
				? Component.m_237115_(alignmentDescriptionKey(selectedAlignment))
				: Component.m_237115_("cultivation.screen.character_creation.validation_names");
		int footerColor = isCreationValid() ? -8945014 : -3576976;
		CultivationUiTheme.drawCenteredScaledString(graphics, f_96547_,
				footer, x + leftWidth / 2, Math.min(y + height - 12, alignmentY + 23),
				leftWidth - 20, footerColor, false);
		if (locked) {
			CultivationUiTheme.drawCenteredScaledString(graphics, f_96547_,
					Component.m_237115_("cultivation.screen.character_creation.locked"),
					x + leftWidth / 2, y + height - 18, leftWidth - 20,
					-8945014, false);
		}

		CultivationUiTheme.drawCard(graphics, rightX, y, rightWidth, height);
		CultivationUiTheme.drawSectionHeader(graphics, f_96547_,
				Component.m_237115_("cultivation.screen.character_creation.qi_color"),
				rightX + 10, y + 9, rightX + rightWidth - 10, -9850944);
		renderColorWheel(graphics);
		renderBrightnessSlider(graphics, rightX, y, rightWidth, height);
		// Prints the colour as six upper-case hex digits, so 0xFFFFFF shows as "#FFFFFF".
		drawScaledString(graphics,
				Component.m_237113_(String.format("#%06X", selectedAuraColorRgb)),
				rightX + 10, y + height - 19, Math.max(40, rightWidth - 48),
				-1577745);
		int previewX = rightX + rightWidth - 30;
		int previewY = y + height - 22;
		// A 20-pixel frame with an 18-pixel swatch inside it; the swatch forces the alpha byte to
		// 0xFF because selectedAuraColorRgb carries none.
		graphics.m_280509_(previewX - 1, previewY - 1, previewX + 19, previewY + 19,
				-1577745);
		graphics.m_280509_(previewX, previewY, previewX + 18, previewY + 18, 0xFF000000 | selectedAuraColorRgb);
	}

	private void renderIdentitySelectionOutline(GuiGraphics graphics) {
		KarmaStanding[] standings = KarmaStanding.values();
		for (int index = 0; index < alignmentButtons.length; index++) {
			Button button = alignmentButtons[index];
			// Skips empty slots and every standing other than the selected one, so at most one
			// outline is drawn.
			if (button == null || standings[index] != selectedAlignment) {
				continue;
			}
			CultivationUiTheme.drawBorder(graphics, button.m_252754_() - 1,
					button.m_252907_() - 1, button.m_5711_() + 2, button.m_93694_() + 2,
					-2706339);
		}
	}

	private void renderBrightnessSlider(GuiGraphics graphics, int x, int y, int width, int height) {
		int sliderX = x + 12;
		// Slider geometry must match updateSelectedBrightness, which hit-tests against the same
		// rectangle.
		int sliderY = y + height - 43;
		int sliderWidth = Math.max(24, width - 24);
		graphics.m_280614_(f_96547_,
				Component.m_237115_("cultivation.screen.character_creation.brightness"),
				sliderX, sliderY - 12, -5391934, false);
		CultivationUiTheme.drawRightAlignedScaledString(graphics, f_96547_,
				Component.m_237110_("cultivation.screen.character_creation.brightness_value",
						new Object[]{Math.round(selectedValue * 100.0F)}),
				sliderX + sliderWidth, sliderY - 12, sliderWidth / 2, -5391934, false);
		for (int offset = 0; offset < sliderWidth; offset++) {
			// The first column gets value 0 and the last gets 1, so with current hue and
			// saturation the bar runs from black to the full-brightness colour.
			float value = sliderWidth <= 1 ? 0.0F : (float) offset / (sliderWidth - 1);
			int rgb = Color.HSBtoRGB(selectedHue, selectedSaturation, value) & 0x00FFFFFF;
			graphics.m_280509_(sliderX + offset, sliderY, sliderX + offset + 1, sliderY + 10, 0xFF000000 | rgb);
		}
		CultivationUiTheme.drawBorder(graphics, sliderX - 1, sliderY - 1, sliderWidth + 2, 12,
				-11310214);
		// Uses the same width - 1 scale as the columns, so the marker sits on the column whose
		// shade equals selectedValue.
		int markerX = sliderX + Math.round(selectedValue * (sliderWidth - 1));
		graphics.m_280509_(markerX - 1, sliderY - 3, markerX + 2, sliderY + 13, -1577745);
		graphics.m_280509_(markerX, sliderY - 2, markerX + 1, sliderY + 12, -234221286);
	}

	private void renderColorWheel(GuiGraphics graphics) {
		int centerX = colorWheelCenterX();
		int centerY = colorWheelCenterY();
		int radius = colorWheelRadius();
		graphics.m_280262_();
		Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();
		// Raw triangles are drawn with blending on and depth test and culling off, so triangle
		// winding does not matter. These states are set back afterwards, before the marker is
		// drawn with m_280509_.
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableDepthTest();
		RenderSystem.disableCull();
		RenderSystem.setShader(GameRenderer::m_172811_);
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		// A dark disc 2 pixels larger is drawn first, so it shows as a ring around the colour
		// fill.
		drawSolidCircle(matrix, centerX, centerY, radius + 2, -234221286);
		drawColorCircle(matrix, centerX, centerY, radius);
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		RenderSystem.enableCull();
		RenderSystem.enableDepthTest();
		RenderSystem.disableBlend();

		// Inverse of updateSelectedColor: hue times 6.2831855 is the angle, and saturation times
		// radius is the distance, so the cross lands where the player clicked.
		double angle = selectedHue * 6.2831855F;
		int markerX = centerX + Mth.m_14107_(Math.cos(angle) * selectedSaturation * radius);
		int markerY = centerY + Mth.m_14107_(Math.sin(angle) * selectedSaturation * radius);
		// Dark 11-pixel cross drawn under a light 9-pixel cross, which keeps the marker visible on
		// any hue.
		graphics.m_280509_(markerX - 5, markerY - 1, markerX + 6, markerY + 2, -234221286);
		graphics.m_280509_(markerX - 1, markerY - 5, markerX + 2, markerY + 6, -234221286);
		graphics.m_280509_(markerX - 4, markerY, markerX + 5, markerY + 1, -1577745);
		graphics.m_280509_(markerX, markerY - 4, markerX + 1, markerY + 5, -1577745);
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		// Brightness is tested before the wheel. Each test returns false when locked or missed,
		// and then the click falls through to super.m_6375_.
		if (page == Page.IDENTITY && button == 0) {
			if (updateSelectedBrightness(mouseX, mouseY)) {
				draggingBrightness = true;
				return true;
			}
			if (updateSelectedColor(mouseX, mouseY)) {
				draggingColorWheel = true;
				return true;
			}
		}
		return super.m_6375_(mouseX, mouseY, button);
	}

	@Override
	public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
		// The wheel is checked first, though a single press sets only one of the two flags.
		if (page == Page.IDENTITY && button == 0 && draggingColorWheel) {
			updateSelectedColor(mouseX, mouseY);
			return true;
		}
		if (page == Page.IDENTITY && button == 0 && draggingBrightness) {
			updateSelectedBrightness(mouseX, mouseY);
			return true;
		}
		return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean m_6348_(double mouseX, double mouseY, int button) {
		// Only clears the flag; the last drag position has already been applied.
		if (button == 0 && draggingColorWheel) {
			draggingColorWheel = false;
			return true;
		}
		if (button == 0 && draggingBrightness) {
			draggingBrightness = false;
			return true;
		}
		return super.m_6348_(mouseX, mouseY, button);
	}

	private boolean updateSelectedColor(double mouseX, double mouseY) {
		if (isIdentityLocked(ClientCultivationCache.local())) {
			return false;
		}
		double deltaX = mouseX - colorWheelCenterX();
		double deltaY = mouseY - colorWheelCenterY();
		double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		int radius = colorWheelRadius();
		// Presses outside the wheel are not consumed; during a drag, moving outside simply leaves
		// the colour where it was.
		if (distance > radius) {
			return false;
		}
		// atan2 yields (-π, π]; dividing by 6.2831854820251465 gives (-0.5, 0.5], and negatives
		// are shifted up by 1. Example: a point straight above the centre has deltaY < 0, giving
		// -π/2 → -0.25 → hue 0.75.
		double angle = Math.atan2(deltaY, deltaX);
		selectedHue = (float) (angle / 6.2831854820251465);
		if (selectedHue < 0.0F) {
			selectedHue += 1.0F;
		}
		// Distance over radius is the saturation: the centre gives 0 (white on the wheel) and the
		// rim gives 1.
		selectedSaturation = Mth.m_14036_((float) (distance / radius), 0.0F, 1.0F);
		updateSelectedRgb();
		return true;
	}

	private boolean updateSelectedBrightness(double mouseX, double mouseY) {
		if (isIdentityLocked(ClientCultivationCache.local())) {
			return false;
		}
		int rightX = contentX() + identityLeftWidth() + 8;
		int rightWidth = contentWidth() - identityLeftWidth() - 8;
		int sliderX = rightX + 12;
		int sliderY = contentY() + contentHeight() - 43;
		int sliderWidth = Math.max(24, rightWidth - 24);
		// The hit box extends 3 pixels past each end of the bar and 4 above and below it. It is
		// only checked on the initial press; while dragging, any x is accepted and then limited
		// below.
		if (!draggingBrightness
				&& (mouseX < sliderX - 3 || mouseX > sliderX + sliderWidth + 3
				|| mouseY < sliderY - 4 || mouseY > sliderY + 14)) {
			return false;
		}
		// Maps x linearly so that sliderX gives 0 and sliderX + width - 1 gives 1. For a width of
		// 298, a point 148.5 pixels in gives 0.5. Results outside the bar are passed to m_14036_
		// with limits 0 and 1.
		selectedValue = Mth.m_14036_((float) ((mouseX - sliderX) / Math.max(1.0D, sliderWidth - 1.0D)),
				0.0F, 1.0F);
		updateSelectedRgb();
		return true;
	}

	private void updateSelectedRgb() {
		// HSBtoRGB returns an opaque ARGB int; the mask strips alpha so the field stays plain
		// 0xRRGGBB.
		selectedAuraColorRgb = Color.HSBtoRGB(selectedHue, selectedSaturation, selectedValue) & 0x00FFFFFF;
	}

	private void syncPickerFromSelectedColor() {
		// Splits the packed colour into channels so the wheel marker and slider start at the
		// stored colour rather than at defaults.
		float[] hsb = Color.RGBtoHSB(
				(selectedAuraColorRgb >> 16) & 0xFF,
				(selectedAuraColorRgb >> 8) & 0xFF,
				selectedAuraColorRgb & 0xFF,
				null);
		selectedHue = hsb[0];
		selectedSaturation = hsb[1];
		selectedValue = hsb[2];
	}

	private void updateButtonState() {
		ClientCultivationCache.CultivationSnapshot snapshot = ClientCultivationCache.local();
		// Rerolling depends on the rerolls left and the cultivator flag, not on the identity lock.
		boolean canReroll = snapshot.remainingRerolls() > 0 && snapshot.isCultivator();
		if (rerollTalentButton != null) {
			rerollTalentButton.f_93623_ = canReroll;
		}
		if (rerollTraitButton != null) {
			rerollTraitButton.f_93623_ = canReroll;
		}
		if (raceButton != null) {
			raceButton.f_93623_ = !isIdentityLocked(snapshot);
			raceButton.m_93666_(raceButtonText());
		}
		boolean appearanceLocked = isIdentityLocked(snapshot);
		if (previousBodyButton != null) {
			previousBodyButton.f_93623_ = !appearanceLocked;
		}
		if (nextBodyButton != null) {
			nextBodyButton.f_93623_ = !appearanceLocked;
		}
		if (previousSkinButton != null) {
			previousSkinButton.f_93623_ = !appearanceLocked;
		}
		if (nextSkinButton != null) {
			nextSkinButton.f_93623_ = !appearanceLocked;
		}
		if (nextButton != null) {
			// The button is always enabled on the first two pages; on the identity page it needs
			// valid names and data.
			nextButton.f_93623_ = page != Page.IDENTITY || isCreationValid();
		}
		boolean identityLocked = isIdentityLocked(snapshot);
		for (Button button : alignmentButtons) {
			if (button != null) {
				button.f_93623_ = !identityLocked;
			}
		}
	}

	private boolean isCreationValid() {
		// Names count only if they are non-blank after trimming. The cached snapshot must also
		// carry both a talent and a trait, which the destiny cards display.
		return !firstName.trim().isBlank()
				&& !surname.trim().isBlank()
				&& selectedRace != null
				&& selectedBodyType != null
				&& selectedSkinSource != null
				&& selectedAlignment != null
				&& ClientCultivationCache.local().talent() != null
				&& ClientCultivationCache.local().trait() != null;
	}

	/**
	 * Exposes the current, not yet confirmed, body type choice; getPreviewSkinSource below does
	 * the same for the skin source.
	 */
	public BodyType getPreviewBodyType() {
		return selectedBodyType;
	}

	public SkinSource getPreviewSkinSource() {
		return selectedSkinSource;
	}

	private void updateAlignmentButtonMessages() {
		KarmaStanding[] standings = KarmaStanding.values();
		for (int index = 0; index < alignmentButtons.length; index++) {
			if (alignmentButtons[index] != null) {
				alignmentButtons[index].m_93666_(alignmentButtonText(standings[index]));
			}
		}
	}

	private Component alignmentButtonText(KarmaStanding standing) {
		Component name = Component.m_237115_(standing.getTranslationKey());
		// The selected standing is shown wrapped in brackets, for example "[name]"; the other
		// standings show the plain name.
		return standing == selectedAlignment
				? Component.m_237113_("[").m_7220_(name).m_130946_("]")
				: name;
	}

	private static String alignmentDescriptionKey(KarmaStanding standing) {
		// Built from the enum constant's name, so NEUTRAL yields
		// "cultivation.screen.character_creation.alignment.neutral.description"; renaming a
		// constant changes its key.
		return "cultivation.screen.character_creation.alignment."
				+ standing.name().toLowerCase(Locale.ROOT)
				+ ".description";
	}

	private void drawScaledString(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
		CultivationUiTheme.drawScaledString(graphics, f_96547_, text, x, y, maxWidth, color, true);
	}

	private int panelX() {
		// Centres the panel; an odd leftover pixel goes to the right edge through integer
		// division.
		return (f_96543_ - panelWidth()) / 2;
	}

	private int panelY() {
		return (f_96544_ - panelHeight()) / 2;
	}

	private int panelWidth() {
		return CultivationUiTheme.responsiveWidth(f_96543_, PREFERRED_PANEL_WIDTH, SCREEN_MARGIN);
	}

	private int panelHeight() {
		return CultivationUiTheme.responsiveHeight(f_96544_, PREFERRED_PANEL_HEIGHT, SCREEN_MARGIN);
	}

	private int contentX() {
		return panelX() + 14;
	}

	private int contentY() {
		return panelY() + 50;
	}

	private int contentWidth() {
		return panelWidth() - 28;
	}

	private int contentHeight() {
		// Leaves 50 pixels above the content area for the title and progress row, and 38 below it
		// for the navigation buttons.
		return panelHeight() - 88;
	}

	private int appearanceSkinButtonY() {
		// The skin row is a quarter of the content height down, kept between 54 and 70. A height
		// of 302 gives 75, which becomes 70.
		return contentY() + Math.min(70, Math.max(54, contentHeight() / 4));
	}

	private int appearanceBodyButtonY() {
		// The body row is half the height minus 5, kept between 112 and 150. A height of 302 gives
		// 146.
		return contentY() + Math.min(150, Math.max(112, contentHeight() / 2 - 5));
	}

	private int identityLeftWidth() {
		// The left column is 43% of the width after the gap, never under 170. A width of 572 gives
		// 564 * 43 / 100 = 242, leaving 322 for the right column.
		return Math.max(170, (contentWidth() - 8) * 43 / 100);
	}

	private int colorWheelCenterX() {
		int rightX = contentX() + identityLeftWidth() + 8;
		int rightWidth = contentWidth() - identityLeftWidth() - 8;
		return rightX + rightWidth / 2;
	}

	private int colorWheelCenterY() {
		// The wheel's top edge sits 24 pixels below the content top, just under the section
		// header.
		return contentY() + 24 + colorWheelRadius();
	}

	private int colorWheelRadius() {
		int rightWidth = contentWidth() - identityLeftWidth() - 8;
		// A third of the column width or half of (height - 80), whichever is smaller, passed to
		// m_14045_ with 22 and 42. A width of 322 and height of 302 give min(107, 111) = 107
		// before that call.
		return Mth.m_14045_(Math.min(rightWidth / 3, (contentHeight() - 80) / 2), 22, 42);
	}

	private Component raceButtonText() {
		return Component.m_237110_("cultivation.screen.character_creation.race_value",
				new Object[]{Component.m_237115_(selectedRace.getTranslationKey())});
	}

	private static boolean isIdentityLocked(ClientCultivationCache.CultivationSnapshot snapshot) {
		// All three conditions must hold; a cultivator who has chosen a race but no qi colour can
		// still edit everything.
		return snapshot.isCultivator() && snapshot.hasChosenRace() && snapshot.hasChosenQiColor();
	}

	private static String formatMultiplier(double value) {
		// Locale.ROOT keeps a dot as the decimal separator whatever the client locale: 1.5 becomes
		// "1.5x" and 2 becomes "2.0x".
		return String.format(Locale.ROOT, "%.1fx", value);
	}

	private static String formatFutureMultiplier(double value) {
		// Two decimals for future values: 1.1 becomes "1.10x".
		return String.format(Locale.ROOT, "%.2fx", value);
	}

	private static void drawSolidCircle(Matrix4f matrix, int centerX, int centerY, int radius, int argb) {
		// The unsigned shift keeps alpha in 0..255 even when argb is negative, as the dark colour
		// passed in is.
		int alpha = argb >>> 24 & 0xFF;
		int red = argb >> 16 & 0xFF;
		int green = argb >> 8 & 0xFF;
		int blue = argb & 0xFF;
		BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
		buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
		// Each segment adds three vertices (centre, then two rim points), forming a fan of thin
		// triangles that close the circle at 2π.
		for (int segment = 0; segment < COLOR_WHEEL_SEGMENTS; segment++) {
			double firstAngle = (segment / (double) COLOR_WHEEL_SEGMENTS) * 6.2831854820251465;
			double secondAngle = ((segment + 1) / (double) COLOR_WHEEL_SEGMENTS) * 6.2831854820251465;
			buffer.m_252986_(matrix, centerX, centerY, 0.0F).m_6122_(red, green, blue, alpha).m_5752_();
			buffer.m_252986_(matrix, centerX + (float) Math.cos(firstAngle) * radius,
					centerY + (float) Math.sin(firstAngle) * radius, 0.0F)
					.m_6122_(red, green, blue, alpha).m_5752_();
			buffer.m_252986_(matrix, centerX + (float) Math.cos(secondAngle) * radius,
					centerY + (float) Math.sin(secondAngle) * radius, 0.0F)
					.m_6122_(red, green, blue, alpha).m_5752_();
		}
		BufferUploader.m_231202_(buffer.m_231175_());
	}

	private static void drawColorCircle(Matrix4f matrix, int centerX, int centerY, int radius) {
		BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
		buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
		for (int segment = 0; segment < COLOR_WHEEL_SEGMENTS; segment++) {
			float firstHue = segment / (float) COLOR_WHEEL_SEGMENTS;
			float secondHue = (segment + 1) / (float) COLOR_WHEEL_SEGMENTS;
			double firstAngle = firstHue * 6.2831855F;
			double secondAngle = secondHue * 6.2831855F;
			// Rim vertices get full saturation and value and the centre vertex is white, so colour
			// blending across each triangle fades towards white. That matches updateSelectedColor
			// treating distance over radius as saturation.
			int firstRgb = Color.HSBtoRGB(firstHue, 1.0F, 1.0F);
			int secondRgb = Color.HSBtoRGB(secondHue, 1.0F, 1.0F);
			buffer.m_252986_(matrix, centerX, centerY, 0.0F).m_6122_(255, 255, 255, 255).m_5752_();
			buffer.m_252986_(matrix, centerX + (float) Math.cos(firstAngle) * radius,
					centerY + (float) Math.sin(firstAngle) * radius, 0.0F)
					.m_6122_(firstRgb >> 16 & 0xFF, firstRgb >> 8 & 0xFF, firstRgb & 0xFF, 255).m_5752_();
			buffer.m_252986_(matrix, centerX + (float) Math.cos(secondAngle) * radius,
					centerY + (float) Math.sin(secondAngle) * radius, 0.0F)
					.m_6122_(secondRgb >> 16 & 0xFF, secondRgb >> 8 & 0xFF, secondRgb & 0xFF, 255).m_5752_();
		}
		BufferUploader.m_231202_(buffer.m_231175_());
	}

	@Override
	public boolean m_7043_() {
		return true;
	}

	/**
	 * The declaration order sets both the progress labels and the next/previous navigation order.
	 */
	private enum Page {
		APPEARANCE("cultivation.screen.character_creation.appearance"),
		DESTINY("cultivation.screen.character_creation.destiny"),
		IDENTITY("cultivation.screen.character_creation.identity");

		private final String translationKey;

		Page(String translationKey) {
			this.translationKey = translationKey;
		}

		private Page next() {
			// Stops at the last page instead of wrapping around, so IDENTITY.next() is IDENTITY.
			return values()[Math.min(values().length - 1, ordinal() + 1)];
		}

		private Page previous() {
			// Stops at the first page, so APPEARANCE.previous() is APPEARANCE.
			return values()[Math.max(0, ordinal() - 1)];
		}
	}

}
