package com.quaberex.createpotionalchemy.neoforge.courier;

import com.quaberex.createpotionalchemy.courier.CourierAllayOption;
import com.quaberex.createpotionalchemy.courier.CourierCargoMode;
import com.quaberex.createpotionalchemy.courier.CourierJob;
import com.quaberex.createpotionalchemy.courier.CourierMenu;
import com.quaberex.createpotionalchemy.courier.CourierPostBlockEntity;
import com.quaberex.createpotionalchemy.courier.net.CourierPostActionPacket;
import com.quaberex.createpotionalchemy.courier.net.CourierPostNamePacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The Courier Post config screen. Everything is toggles and amounts. The send
 * and receive rows share one set of pick-button / amount-box sizes so the
 * columns line up.
 */
public class CourierScreen extends AbstractContainerScreen<CourierMenu> {

	/** Top of the slot grid. */
	public static final int INVENTORY_TOP = 160;

	/** The nearby Allays, refreshed by the server, kept for the selection screen. */
	private List<CourierAllayOption> options = new ArrayList<>();

	@Nullable private Button depositButton;
	@Nullable private Button depositOptButton;
	@Nullable private EditBox depositAmountBox;
	@Nullable private Button takeButton;
	@Nullable private Button takeOptButton;
	@Nullable private EditBox takeAmountBox;
	@Nullable private Button jobButton;
	@Nullable private Button sideButton;
	@Nullable private Button conditionButton;
	@Nullable private Button comparisonButton;
	@Nullable private EditBox thresholdBox;
	@Nullable private EditBox nicknameBox;

	/**
	 * Set while the screen writes a box's text from post sync, so the box's
	 * responder treats that as a display refresh rather than an edit and doesn't
	 * loop the value back to the server.
	 */
	private boolean settingBoxText;

	public CourierScreen(CourierMenu menu, Inventory playerInventory, Component title) {
		super(menu, playerInventory, title);
		this.imageWidth = 232;
		this.imageHeight = 242;
		this.inventoryLabelY = 148;
	}

	@Override
	protected void init() {
		super.init();

		nicknameBox = new EditBox(font, leftPos + 8, topPos + 20, 104, 16, Component.literal("Name"));
		nicknameBox.setMaxLength(32);
		nicknameBox.setBordered(true);
		nicknameBox.setHint(Component.literal("Name this post"));
		// Stream each edit straight to the server as the player types.
		nicknameBox.setResponder(text -> {
			// Skipped while settingBoxText is set, so a sync-driven refresh isn't echoed back as
			// an edit.
			if (!settingBoxText) CourierNetwork.sendPostName(menu.getPos(), CourierPostNamePacket.NICKNAME, text);
		});
		addRenderableWidget(nicknameBox);

		// Opens the Allay selection sub-screen with the options held in `options`.
		addRenderableWidget(Button.builder(Component.literal("Assignment"), b -> openSelection())
			.bounds(leftPos + 8, topPos + 50, 216, 18).build());

		jobButton = Button.builder(Component.literal("Job: Nothing"),
			b -> sendAction(CourierPostActionPacket.CYCLE_JOB, 0))
			.bounds(leftPos + 8, topPos + 72, 216, 18).build();
		addRenderableWidget(jobButton);

		// The side button shares y 94 with the deposit row; render shows the side button only for
		// a side job and the cargo rows only for Delivery, and a Delivery job doesn't use a side,
		// so they never appear together.
		sideButton = Button.builder(Component.literal("Side"),
			b -> sendAction(CourierPostActionPacket.CYCLE_SIDE, 0))
			.bounds(leftPos + 8, topPos + 94, 216, 18).tooltip(Tooltip.create(Component.literal("Side the job acts on")))
			.build();
		addRenderableWidget(sideButton);

		// Send row: the mode button (shrunk to clear the slot at x 140), the option
		// button (full stack / any), and the amount box. The take row mirrors it below.
		depositButton = Button.builder(Component.literal("Deposit: Items"),
			b -> sendAction(CourierPostActionPacket.CYCLE_DEPOSIT, 0))
			.bounds(leftPos + 8, topPos + 94, 98, 18).build();
		addRenderableWidget(depositButton);
		depositOptButton = Button.builder(Component.literal("Full Stack"),
			b -> sendAction(CourierPostActionPacket.CYCLE_DEPOSIT_OPT, 0))
			.bounds(leftPos + 110, topPos + 94, 80, 18).build();
		addRenderableWidget(depositOptButton);
		depositAmountBox = amountBox(leftPos + 192, topPos + 95, CourierPostActionPacket.SET_DEPOSIT_ITEM_AMOUNT);
		addRenderableWidget(depositAmountBox);

		takeButton = Button.builder(Component.literal("Take: Items"),
			b -> sendAction(CourierPostActionPacket.CYCLE_TAKE, 0))
			.bounds(leftPos + 8, topPos + 116, 98, 18).build();
		addRenderableWidget(takeButton);
		takeOptButton = Button.builder(Component.literal("Full Stack"),
			b -> sendAction(CourierPostActionPacket.CYCLE_TAKE_OPT, 0))
			.bounds(leftPos + 110, topPos + 116, 80, 18).build();
		addRenderableWidget(takeOptButton);
		takeAmountBox = amountBox(leftPos + 192, topPos + 117, CourierPostActionPacket.SET_TAKE_ITEM_AMOUNT);
		addRenderableWidget(takeAmountBox);

		conditionButton = Button.builder(Component.literal("When: Always"), b -> {
			// The value sent is the inverse of the current client state: 1 to switch to signal
			// mode, 0 to switch back.
			CourierPostBlockEntity post = clientPost();
			sendAction(CourierPostActionPacket.SET_CONDITION,
				post != null && post.isConditionOnSignal() ? 0 : 1);
		}).bounds(leftPos + 8, topPos + 138, 72, 18).build();
		addRenderableWidget(conditionButton);

		comparisonButton = Button.builder(Component.literal("above"),
			b -> sendAction(CourierPostActionPacket.CYCLE_COMPARISON, 0))
			.bounds(leftPos + 84, topPos + 138, 56, 18).build();
		addRenderableWidget(comparisonButton);

		thresholdBox = new EditBox(font, leftPos + 144, topPos + 139, 34, 16, Component.literal("0-15"));
		thresholdBox.setMaxLength(2);
		// The filter accepts empty text so the player can clear the box before typing a new
		// number.
		thresholdBox.setFilter(s -> s.isEmpty() || s.matches("\\d{1,2}"));
		thresholdBox.setResponder(text -> onTyped(text, 15, CourierPostActionPacket.SET_THRESHOLD));
		addRenderableWidget(thresholdBox);

		// Ask the server for a sync now the client is listening.
		clickButton(12);
	}

	private EditBox amountBox(int x, int y, int action) {
		EditBox box = new EditBox(font, x, y, 28, 16, Component.literal("0-64"));
		box.setMaxLength(2);
		box.setFilter(s -> s.isEmpty() || s.matches("\\d{1,2}"));
		box.setResponder(text -> onTyped(text, 64, action));
		return box;
	}

	/** Sends a typed number (clamped to 0..max), ignoring partial or empty text. */
	private void onTyped(String text, int max, int action) {
		// Empty text is ignored rather than sent as 0, so clearing a box to retype it doesn't
		// reset the server value.
		if (settingBoxText || text.isEmpty()) return;
		try {
			// The filter already limits input to one or two digits, so parsing succeeds; the clamp
			// caps the value, e.g. "99" in an amount box sends 64 and in the threshold box sends
			// 15.
			sendAction(action, Math.max(0, Math.min(max, Integer.parseInt(text))));
		} catch (NumberFormatException ignored) {
			// Still typing; wait for a valid number.
		}
	}

	private void sendAction(int action, int value) {
		CourierNetwork.sendPostAction(menu.getPos(), action, value);
	}

	/**
	 * Called when the menu syncs the nearby Allays. Kept so the selection screen
	 * can be populated.
	 */
	public void setOptions(List<CourierAllayOption> options) {
		// A copy is taken so later changes to the caller's list don't reach the selection screen.
		this.options = new ArrayList<>(options);
	}

	private void openSelection() {
		if (minecraft != null) {
			minecraft.setScreen(new CourierRosterSelectScreen(menu.getPos(), options));
		}
	}

	private void clickButton(int id) {
		if (minecraft != null && minecraft.gameMode != null) {
			minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
		}
	}

	@Override
	protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF3A3A3A);
		graphics.fill(leftPos + 4, topPos + 4, leftPos + imageWidth - 4, topPos + imageHeight - 4, 0xFF5A5A5A);

		// Slot outlines.
		drawSlot(graphics, 140, 20);
		drawSlot(graphics, 192, 20);
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) drawSlot(graphics, 35 + col * 18, INVENTORY_TOP + row * 18);
		}
		// The hotbar row sits 58 below the grid top: three 18-pixel rows (54) plus a 4-pixel gap.
		for (int col = 0; col < 9; col++) drawSlot(graphics, 35 + col * 18, INVENTORY_TOP + 58);
	}

	private void drawSlot(GuiGraphics graphics, int x, int y) {
		int left = leftPos + x - 1;
		int top = topPos + y - 1;
		graphics.fill(left, top, leftPos + x + 17, topPos + y + 17, 0xFF6E6E6E);
		graphics.fill(left + 1, top + 1, leftPos + x + 17, topPos + y + 17, 0xFF2B2B2B);
	}

	@Override
	protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
		graphics.drawString(font, title, 8, 10, 0xFFFFFF, false);
		graphics.drawCenteredString(font, Component.literal("Send"), 148, 10, 0xC0C0C0);
		graphics.drawCenteredString(font, Component.literal("Receive"), 200, 10, 0xC0C0C0);
		// Point readout below the nickname box.
		CourierPostBlockEntity post = clientPost();
		graphics.drawString(font, Component.literal(statusText(post)), 8, 40, 0x88FF88, false);
		// Route name (if any) on the same row, right-aligned.
		if (post != null && post.hasAssignment() && !post.getRouteName().isBlank()) {
			String route = "Route: " + post.getRouteName();
			// The x position right-aligns the text so it ends 8 pixels inside the panel's right
			// edge.
			graphics.drawString(font, Component.literal(route),
				imageWidth - 8 - font.width(route), 40, 0x88C0FF, false);
		}
	}

	/** The point line for the current assignment. */
	private String statusText(@Nullable CourierPostBlockEntity post) {
		if (post == null || !post.hasAssignment()) return "No Allay assigned";
		// A route point below 1 is shown as "no point".
		String point = post.getRoutePoint() >= 1
			? "Point " + post.getRoutePoint()
			: "no point";
		return point + (post.isEnabled() ? "" : " (disabled)");
	}

	/** The same block entity on the client, or null. */
	@Nullable
	private CourierPostBlockEntity clientPost() {
		if (minecraft == null || minecraft.level == null) return null;
		return minecraft.level.getBlockEntity(menu.getPos()) instanceof CourierPostBlockEntity post ? post : null;
	}

	/** The name of the block on the job side, e.g. "Chest". */
	private String sideLabel(CourierPostBlockEntity post) {
		if (minecraft == null || minecraft.level == null) return "-";
		BlockState state = minecraft.level.getBlockState(menu.getPos().relative(post.getJobSide()));
		return state.getBlock().getName().getString();
	}

	private static String depositTip(CourierCargoMode mode) {
		return switch (mode) {
			case OFF -> "Unloads nothing here";
			case ITEMS -> "Drops carried items here";
			case FLUID -> "Empties the flask into a side tank";
		};
	}

	private static String takeTip(CourierCargoMode mode) {
		return switch (mode) {
			case OFF -> "Picks up nothing here";
			case ITEMS -> "Takes items from the send slot";
			case FLUID -> "Fills the flask from a side tank";
		};
	}

	private static String jobTip(CourierJob job) {
		return switch (job) {
			case DELIVERY -> "Moves items or fluid to and from this post";
			case NONE -> "Does nothing on arrival";
			case USE_BLOCK -> "Uses the side block";
			case USE_HELD_ITEM -> "Uses its held item on the side block";
			case EMIT_SIGNAL -> "Emits a redstone signal here";
		};
	}

	/** The option button label: stack mode for items, an amount for fluids, "-" off. */
	private static String optLabel(CourierCargoMode mode, boolean fullStack, int fluidAmount) {
		return switch (mode) {
			case OFF -> "-";
			case ITEMS -> fullStack ? "Full Stack" : "Amount";
			case FLUID -> fluidAmount > 0 ? fluidAmount + "mB" : "Any Amount";
		};
	}

	private static void hideRow(@Nullable Button modeBtn, @Nullable Button optBtn, @Nullable EditBox amountBox) {
		if (modeBtn != null) modeBtn.visible = false;
		if (optBtn != null) optBtn.visible = false;
		if (amountBox != null) { amountBox.visible = false; amountBox.setEditable(false); }
	}

	/**
	 * Updates one live row (mode button, option button, amount box), returns
	 * whether the amount box shows. A non-focused box is refreshed from the
	 * synced value; a focused one is left to the player's typing.
	 */
	private boolean updateRow(Button modeBtn, Button optBtn, EditBox amountBox, String prefix,
		CourierCargoMode mode, boolean fullStack, int fluidAmount, int itemAmount) {
		modeBtn.setMessage(Component.literal(prefix + ": " + mode.label()));
		optBtn.active = mode != CourierCargoMode.OFF;
		optBtn.setMessage(Component.literal(optLabel(mode, fullStack, fluidAmount)));
		boolean showAmount = mode == CourierCargoMode.ITEMS && !fullStack;
		amountBox.visible = showAmount;
		amountBox.setEditable(showAmount);
		// A focused box is skipped so the synced value doesn't overwrite digits the player is
		// still typing.
		if (showAmount && !amountBox.isFocused()) {
			String want = Integer.toString(itemAmount);
			if (!want.equals(amountBox.getValue())) {
				// The flag is raised only around setValue, so the responder fired by setValue sees
				// it and sends nothing; the equality check above keeps the box from being
				// rewritten every frame.
				settingBoxText = true;
				amountBox.setValue(want);
				settingBoxText = false;
			}
		}
		return showAmount;
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		CourierPostBlockEntity post = clientPost();
		CourierJob job = post == null ? CourierJob.NONE : post.getJob();
		boolean delivery = job == CourierJob.DELIVERY;
		if (jobButton != null) {
			jobButton.setMessage(Component.literal("Job: " + job.label()));
			jobButton.setTooltip(Tooltip.create(Component.literal(jobTip(job))));
		}
		if (sideButton != null) {
			// "Side" means nothing for a side-agnostic job, so hide its button.
			boolean usesSide = job.usesSide();
			sideButton.visible = usesSide;
			sideButton.setMessage(Component.literal(usesSide && post != null ? sideLabel(post) : "-"));
		}

		// The cargo rows only mean something for a Delivery job.
		if (delivery && post != null) {
			// These fields are set in init, which runs before render, so they are not null here
			// even though they are marked nullable.
			depositButton.visible = true;
			depositOptButton.visible = true;
			updateRow(depositButton, depositOptButton, depositAmountBox, "Deposit",
				post.getDepositMode(), post.isDepositItemFullStack(),
				post.getDepositFluidAmount(), post.getDepositItemAmount());
			depositButton.setTooltip(Tooltip.create(Component.literal(depositTip(post.getDepositMode()))));

			takeButton.visible = true;
			takeOptButton.visible = true;
			updateRow(takeButton, takeOptButton, takeAmountBox, "Take",
				post.getTakeMode(), post.isTakeItemFullStack(),
				post.getTakeFluidStep(), post.getTakeItemAmount());
			takeButton.setTooltip(Tooltip.create(Component.literal(takeTip(post.getTakeMode()))));
		} else {
			hideRow(depositButton, depositOptButton, depositAmountBox);
			hideRow(takeButton, takeOptButton, takeAmountBox);
		}

		// The trigger row sits below the cargo rows for delivery, below the side
		// button for a side job, or just below the Job row otherwise, so it
		// follows the rows instead of floating in the middle.
		boolean showWhen = job != CourierJob.NONE;
		// The Y steps match the fixed layout: 138 is below the take row (116), 116 is below the
		// side button (94), and 94 is right below the Job row (72).
		int whenY = topPos + (delivery ? 138 : job.usesSide() ? 116 : 94);
		boolean onSignal = showWhen && post != null && post.isConditionOnSignal();
		if (conditionButton != null) {
			conditionButton.visible = showWhen;
			conditionButton.setY(whenY);
			conditionButton.setMessage(Component.literal(onSignal ? "When: Signal" : "When: Always"));
			conditionButton.setTooltip(Tooltip.create(Component.literal(onSignal
				? "Runs the job only when the signal passes" : "Runs the job every visit")));
		}
		if (comparisonButton != null) {
			comparisonButton.visible = showWhen && onSignal;
			comparisonButton.active = onSignal;
			comparisonButton.setY(whenY);
			comparisonButton.setMessage(Component.literal(post == null ? "above" : post.getComparison().label()));
		}
		if (thresholdBox != null) {
			// Shown and editable only when the job runs on a signal.
			boolean showThreshold = showWhen && onSignal;
			thresholdBox.setEditable(showThreshold);
			thresholdBox.visible = showThreshold;
			thresholdBox.setY(whenY + 1);
			if (post != null && !thresholdBox.isFocused()) {
				String want = Integer.toString(post.getThreshold());
				if (!want.equals(thresholdBox.getValue())) {
					settingBoxText = true;
					thresholdBox.setValue(want);
					settingBoxText = false;
				}
			}
		}
		// Like the amount boxes: a non-focused nickname box is refreshed from the
		// synced name; a focused one is left to the player's typing.
		if (nicknameBox != null && post != null && !nicknameBox.isFocused()) {
			String want = post.getNickname();
			if (!want.equals(nicknameBox.getValue())) {
				settingBoxText = true;
				nicknameBox.setValue(want);
				settingBoxText = false;
			}
		}

		super.render(graphics, mouseX, mouseY, partialTick);
		renderTooltip(graphics, mouseX, mouseY);
	}

	private EditBox[] textBoxes() {
		return new EditBox[] { nicknameBox, depositAmountBox, takeAmountBox, thresholdBox };
	}

	/** Whether any of our text boxes holds keyboard focus. */
	private boolean isAnyBoxFocused() {
		for (EditBox box : textBoxes()) if (box != null && box.isFocused()) return true;
		return false;
	}

	/** Whether the point is over one of our visible text boxes. */
	private boolean isOverAnyBox(double mouseX, double mouseY) {
		for (EditBox box : textBoxes()) {
			if (box != null && box.visible
				&& mouseX >= box.getX() && mouseX < box.getX() + box.getWidth()
				&& mouseY >= box.getY() && mouseY < box.getY() + box.getHeight()) return true;
		}
		return false;
	}

	/**
	 * Drops keyboard focus from the screen and every text box so typing no
	 * longer goes into one.
	 */
	private void clearBoxFocus() {
		setFocused(null);
		for (EditBox box : textBoxes()) if (box != null) box.setFocused(false);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// These overrides act only while a box has focus, so Enter and the inventory key work as
		// usual otherwise.
		if (isAnyBoxFocused()) {
			// Enter (or keypad Enter) unfocuses instead of doing anything else.
			if (keyCode == 257 || keyCode == 335) {
				clearBoxFocus();
				return true;
			}
			// Keep the inventory key from closing the screen while typing.
			if (minecraft != null && minecraft.options.keyInventory.matches(keyCode, scanCode)) return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Whether the click is over a box is checked before super handles it, so the box under the
		// cursor keeps the focus it just got.
		boolean overBox = isOverAnyBox(mouseX, mouseY);
		boolean result = super.mouseClicked(mouseX, mouseY, button);
		// Clicking anywhere outside a box gives up its focus.
		if (!overBox) clearBoxFocus();
		return result;
	}
}
