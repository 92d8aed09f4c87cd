/*
 * Keeps the per-slot state of either a cup (kind 0) or a support button (any other kind), and
 * drives both from GameScene's per-frame calls. A cup takes an order with seatOrder, is scored and
 * moved to state 1 by scoreSeating, and then advances through states 1 to 7 in tick (timers and
 * random stuns) and in tryAction (player presses checked against GameScene.handItems and
 * handSlots). The order ends in state 7, where it is either scored or penalised through
 * leaveUnserved, and then the cup goes back to state 0. paint, paintSlots, paintMarkers and
 * paintLabel only read this state and draw it. warmupTicks, stage, cooldown and columnOffsets are
 * static, so every Unit shares them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runtime state for a single slot entity in GameScene.
 *
 * <p>The same class backs two different things: kitchen cups ({@code kind == 0},
 * driven by {@code state} and {@code order}) and support buttons (any other
 * {@code kind}).
 */
public final class Unit {

	/** Set once the stun roll of the timed step in state 1 has happened. */
	public boolean ambushed;
	/** Set once the stun roll of the timed step in state 5 has happened. */
	public boolean rushed;
	public int effectTimer;                // remaining effect time; -1 keeps the effect running
	public byte effectType;                // overlay effect type, 0 = none
	public byte effectLevel;               // overlay effect level, 0 = none
	/** Warm-up countdown of the kind 1 button. */
	public static int warmupTicks;
	/** Stage countdown started once the warm-up has run out. */
	public static int stage;
	/** Cooldown of the kind 4 button; zero means it is ready. */
	public static int cooldown;
	public int stunTimer;                  // remaining stun time in ms
	public byte slotCount;                 // number of ingredient cells in this cup
	/**
	 * Ingredient type per cup cell. The constructor stores the caller's array itself, so
	 * scoreSeating's writes land in that array. Type 6 cells are skipped by scoring and drawn as
	 * type 0.
	 */
	public byte[] slotTypes;
	/**
	 * Level per cell, also the caller's array. scoreSeating resets it to 0 on a type change and
	 * raises it by one per seating up to 4. In state 0, paint shows a fill bar only for levels
	 * above 1.
	 */
	public byte[] slotLevels;
	public Order order;                    // null whenever the cup is empty
	public byte[] pattern;                 // current rotated ingredient ring shown in the cup
	public byte returnState;               // state to restore when the stun ends
	/**
	 * Cup phase. seatOrder only accepts an order in 0, tick times 1 and 5, 2, 3 and 6 drain
	 * patience while waiting for the player, 4 is the stun, and 7 is the finished cup.
	 */
	public byte state;
	/** {@link GameScene#slotPositions} index of this unit. */
	public byte position;
	/** 0 for a cup, otherwise the kind of support button. */
	public byte kind;
	public int stepProgress;               // remaining time of the current timed step in ms
	public byte heldItem;                  // -1 = idle, otherwise the slot this button is holding
	/**
	 * Kind 5 hold countdown. tick sets it to 400 when an item is taken from servedList, and paint
	 * uses it to pick the hold animation frame.
	 */
	public int holdTimer;
	public int moveDelay;                  // delay before a finished order is scored
	/**
	 * Used in state 7. When false, tryAction case 7 can still hand the cup out. When true, tick
	 * returns the cup to state 0 once moveDelay is zero. leaveUnserved sets it to true unless it
	 * is called from state 6.
	 */
	public boolean dispatching;
	/** Scratch offsets, cleared on every {@link #paintSlots} call. */
	public static int[] columnOffsets = new int[6];

	// Cup constructor.
	public Unit(byte slot, byte[] frames, byte[] kinds) {
		slotCount = (byte) frames.length;
		slotTypes = frames;
		slotLevels = kinds;
		position = slot;
		kind = 0;
		stepProgress = 0;
		stunTimer = 0;
		moveDelay = 0;
		cooldown = 0;
		// Starts all zero. seatOrder fills it before any scoring or drawing reads it.
		pattern = new byte[slotCount];
		effectTimer = 0;
		heldItem = -1;
	}

	// Button constructor.
	public Unit(byte slot, byte role) {
		position = slot;
		kind = role;
		// The even entries of coffeeTimings are kind 4 cooldowns, indexed by coffeeLevel, so a new
		// button starts out cooling down.
		cooldown = GameTables.coffeeTimings[GameScene.coffeeLevel * 2];
		holdTimer = 0;
		heldItem = -1;
	}

	/** Accepts only a compatible order while the cup is idle. */
	public final boolean seatOrder(Order source) {
		// The order must fit in the cup: itemCount above slotCount is refused, as is any call
		// while the cup is not idle.
		if (state == 0 && source != null && source.itemCount <= slotCount) {
			order = source;
			byte b = GameScene.getFirstCell(slotCount, order.itemCount);
			// Cells beyond the order's size are marked empty (-1).
			for (int i = 0; i < pattern.length; i++) {
				int j;
				// Item k of the order lands in cell (b + k) mod slotCount. For example, with 4
				// cells, 2 items and b = 1, the pattern becomes [-1, items[0], items[1], -1].
				if ((j = (slotCount - b + i) % slotCount) < order.itemCount) {
					pattern[i] = order.items[j];
				} else {
					pattern[i] = -1;
				}
			}
			return true;
		}
		return false;
	}

	/** Moves the ring display one cell, without changing ingredient levels. */
	public final void rotateSlots() {
		// Rotates right by one with wrap-around, so [a, b, c, d] becomes [d, a, b, c]. Cell order
		// in slotTypes and slotLevels stays put.
		byte temp = pattern[pattern.length - 1];
		for (int i = pattern.length - 1; i > 0; i--) {
			pattern[i] = pattern[i - 1];
		}
		pattern[0] = temp;
	}

	/**
	 * Needs a seated order. It compares each filled cell's pattern with the cup's slotTypes, keeps
	 * or resets the cell levels, adds the points, and starts state 1 with fresh stun rolls.
	 */
	public final void scoreSeating() {
		int freeze = 0;
		int points = 0;
		int levelSum = 0;
		for (int i = 0; i < slotCount; i++) {
			if (pattern[i] == -1 || slotTypes[i] == 6) {
				continue;
			}
			// A repeated ingredient keeps its level and adds column 7 of the level config to the
			// patience gain. Orders of level 0 or 10 never keep a level, so every cell they touch
			// starts again at 0.
			if (slotTypes[i] == pattern[i] && order.level != 0 && order.level != 10) {
				freeze += GameScene.levelConfig[order.level][7];
			} else {
				slotTypes[i] = pattern[i];
				slotLevels[i] = 0;
			}
			// Points use the level before the increment. A kept cell at level 2 gives 200 and
			// rises to 3, while a replaced cell gives 0 and rises to 1.
			points += 100 * slotLevels[i];
			levelSum += slotLevels[i];
			if (slotLevels[i] < 4) {
				slotLevels[i]++;
			}
		}
		if (levelSum > 0) {
			String number = Integer.toString(100 * levelSum);
			// The bubble shows 100 times the summed levels next to text 8, "x" and the sum. A sum
			// of 3 shows 300 and "x3".
			String label = new StringBuffer().append(TextStrings.get(8)).append("x").append(Integer.toString(levelSum)).toString();
			GameScene.showBubble(position, number, label, (byte) 1);
		}
		// freeze holds the patience gained from kept cells. The effect is shown only when
		// gainPatience returns true.
		if (order.gainPatience(freeze)) {
			setEffect((byte) 2, (byte) 1, 500);
		}
		GameScene.addScore(points);
		setState((byte) 1);
		if (order.hint != 0) {
			GameScene.showMessage((byte) 2, (byte) -1, order.hint);
		}
		// With stunChance at zero the rolls could never hit, so both flags start as already
		// rolled. Otherwise each new order gets one roll in state 1 and one in state 5.
		ambushed = GameScene.stunChance == 0;
		rushed = GameScene.stunChance == 0;
	}

	public final void leaveUnserved() {
		// Column 5 of the level config is a fixed penalty. A -1 there means the penalty comes from
		// penaltyTable, indexed by (levelNumber - 1) / 10.
		int penalty = (GameScene.levelConfig[order.level][5] != -1) ? -GameScene.levelConfig[order.level][5] : -GameScene.penaltyTable[(MainCanvas.levelNumber - 1) / 10];
		GameScene.addScore(penalty);
		GameScene.showBubble(position, Integer.toString(penalty), "", (byte) 1);
		// Only level 0 orders cost combo when they leave unserved.
		if (order.level == 0) {
			GameScene.lowerCombo();
		}
		dispatching = state != 6;
		setState((byte) 7);
		moveDelay = 2000;
		// The slot is dropped from whichever place still refers to it: a hand first. Otherwise,
		// when its cookingTimers entry is zero, a worker or else the served list; in any other
		// case that timer is zeroed.
		if (GameScene.handSlots[0] == position) {
			GameScene.clearHand(0);
		} else if (GameScene.handSlots[1] == position) {
			GameScene.clearHand(1);
		} else if (GameScene.cookingTimers[GameScene.findSlotIndex(position)] == 0) {
			// Nobody carries it; remove it from whichever queue holds it.
			boolean found = false;
			for (int i = 0; i < GameScene.workers.length; i++) {
				if (GameScene.workers[i].heldItem == position) {
					GameScene.workers[i].heldItem = -1;
					found = true;
					break;
				}
			}
			if (!found) {
				for (int i = 0; i < GameScene.servedList.size; i++) {
					if (((Integer) GameScene.servedList.get(i)).byteValue() == position) {
						GameScene.servedList.removeAt(i);
						break;
					}
				}
			}
		} else {
			GameScene.cookingTimers[GameScene.findSlotIndex(position)] = 0;
		}
		// Entry 8 + slot index of slotOccupied belongs to this cup and is cleared however the slot
		// was found.
		GameScene.slotOccupied[8 + GameScene.findSlotIndex(position)] = false;
		System.gc();
	}

	/**
	 * Every state change goes through here except entering and leaving the stun, which assign
	 * state directly so the step time left over survives the stun. Without an order, stepProgress
	 * stays 0.
	 */
	public final void setState(byte task) {
		stepProgress = 0;
		if (order != null) {
			// A still-running grace timer grants column 6 of the level config once at each state
			// change.
			if (order.graceTimer > 0 && order.gainPatience(GameScene.levelConfig[order.level][6])) {
				setEffect((byte) 2, (byte) 1, 500);
			}
			GameScene.setOrderTimers(order, task);
			// Loads the duration of the new state for this order's level. States without a timed
			// step may get a value that tick never reads.
			stepProgress = GameScene.getLevelTime(task, order.level);
		}
		state = task;
	}

	/**
	 * Returns true when the press was used. Cup presses depend on state and on what the two hands
	 * hold. Button presses depend on kind.
	 */
	public final boolean tryAction() {
		if (kind == 0) {
			switch (state) {
				case 2:
					// Needs at least one hand holding item 0; when both hands hold something else,
					// the press falls through to the item 5 check below.
					if (GameScene.handItems[0] != 0 && GameScene.handItems[1] != 0) {
						break;
					}
					GameScene.takeIntoHand((byte) 1, position);
					GameScene.showEventBonus((byte) 0);
					setState((byte) 3);
					SoundPlayer.playSound(-1);
					if (order.hint != 0) {
						GameScene.showMessage((byte) 3, GameScene.toolSlots[0].position, order.hint);
					}
					return true;
				case 3:
					// Only item 3 that was taken from this cup's position can be returned to it.
					// Hand 0 is checked before hand 1.
					if (GameScene.handItems[0] == 3 && GameScene.handSlots[0] == position) {
						GameScene.clearHand(0);
						GameScene.showEventBonus((byte) 3);
						setState((byte) 5);
						if (order.hint != 0) {
							GameScene.showMessage((byte) 8, (byte) -1, order.hint);
						}
						return true;
					}
					if (GameScene.handItems[1] == 3 && GameScene.handSlots[1] == position) {
						GameScene.clearHand(1);
						GameScene.showEventBonus((byte) 3);
						setState((byte) 5);
						if (order.hint != 0) {
							GameScene.showMessage((byte) 8, (byte) -1, order.hint);
						}
						return true;
					}
					break;
				case 4:
					if (GameScene.handItems[0] == 2) {
						GameScene.clearHand(0);
						state = returnState;
						GameScene.phase--;
						// Columns 16 and 15 of the level config give the stun length and a
						// quick-release window. With 3000 and 1000, the 3 patience bonus applies
						// while stunTimer is still at least 2000, which is the first second of the
						// stun.
						if (stunTimer >= GameScene.levelConfig[order.level][16] - GameScene.levelConfig[order.level][15]) {
							if (order.gainPatience(3)) {
								setEffect((byte) 2, (byte) 1, 800);
							} else {
								setEffect((byte) 2, (byte) 0, 800);
							}
						}
						GameScene.showEventBonus((byte) 5);
						return true;
					}
					if (GameScene.handItems[1] == 2) {
						GameScene.clearHand(1);
						state = returnState;
						GameScene.phase--;
						if (stunTimer >= GameScene.levelConfig[order.level][16] - GameScene.levelConfig[order.level][15]) {
							if (order.gainPatience(3)) {
								setEffect((byte) 2, (byte) 1, 800);
							} else {
								setEffect((byte) 2, (byte) 0, 800);
							}
						}
						GameScene.showEventBonus((byte) 5);
						return true;
					}
					break;
				case 6:
					// Unlike the other cases, a failed take returns false straight away and skips
					// the item 5 check.
					if (GameScene.takeIntoHand((byte) 0, (byte) -1)) {
						GameScene.showEventBonus((byte) 4);
						setState((byte) 7);
						// Enters state 7 with a 2000 ms pause before scoring. dispatching stays
						// false so case 7 can hand the cup out.
						moveDelay = 2000;
						dispatching = false;
						if (order.hint != 0) {
							GameScene.showMessage((byte) 10, position, order.hint);
						}
						return true;
					}
					return false;
				case 7:
					// Needs a free hand and an undelivered cup. Setting dispatching lets tick
					// return the cup to state 0 after scoring.
					if (!dispatching && (GameScene.handItems[0] == 0 || GameScene.handItems[1] == 0)) {
						GameScene.takeIntoHand((byte) 4, (byte) -1);
						GameScene.showEventBonus((byte) 2);
						dispatching = true;
						SoundPlayer.playSound(-1);
						if (GameScene.hintTimer != 0) {
							GameScene.showMessage((byte) 11, GameScene.toolSlots[3].position, (byte) 1);
						}
						return true;
					}
					break;
				default:
					break;
			}
			// Reached when no state case used the press. Hand 1 is looked at only when hand 0 does
			// not hold item 5, so a hand 0 item 5 on an idle cup blocks hand 1 from serving.
			if (GameScene.handItems[0] == 5) {
				if (order != null && state != 0) {
					serveCoffee();
					GameScene.clearHand(0);
					return true;
				}
			} else if (GameScene.handItems[1] == 5 && order != null && state != 0) {
				serveCoffee();
				GameScene.clearHand(1);
				return true;
			}
			return false;
		}
		switch (kind) {
			case 1:
				GameScene.waitingFlag = true;
				// The warm-up countdown is loaded only while no stage is running, so pressing
				// again during a stage just sets waitingFlag.
				if (stage == 0) {
					warmupTicks = GameTables.stageTimings[GameScene.showLevel * 3 + 1];
				}
				return true;
			case 2:
				return GameScene.takeIntoHand((byte) 2, (byte) -1);
			case 3:
				if (GameScene.coffeeLevel == 0) {
					boolean handled = false;
					for (int i = 0; i < 2; i++) {
						// Every hand item other than 0 and 1 is dropped, and an item 3 first goes back
						// to the kitchen. The rotation advances once if anything was dropped.
						if (GameScene.handItems[i] != 1 && GameScene.handItems[i] != 0) {
							if (GameScene.handItems[i] == 3) {
								GameScene.startCooking(GameScene.handSlots[i]);
							}
							GameScene.clearHand(i);
							handled = true;
							if (GameScene.hintTimer != 0) {
								GameScene.showMessage((byte) 12, (byte) 0, (byte) 1);
							}
						}
					}
					if (handled) {
						GameScene.advanceRotation();
					}
					// When coffeeLevel is 0, every press takes one charge from the slot named by
					// toolSlots[3], even if nothing was dropped. At zero or below, the count is
					// clamped and that slot's cooldown is cleared.
					GameScene.slotCharges[GameScene.toolSlots[3].position]--;
					if (GameScene.slotCharges[GameScene.toolSlots[3].position] <= 0) {
						GameScene.slotCharges[GameScene.toolSlots[3].position] = 0;
						GameScene.slotCooldowns[GameScene.toolSlots[3].position] = 0;
					}
				}
				return true;
			case 4:
				// The press is refused while either hand already holds item 5. On success the
				// cooldown restarts from the same coffeeTimings entry as the constructor.
				if (cooldown == 0 && GameScene.handItems[0] != 5 && GameScene.handItems[1] != 5 && GameScene.takeIntoHand((byte) 5, (byte) -1)) {
					GameScene.showEventBonus((byte) 1);
					cooldown = GameTables.coffeeTimings[GameScene.coffeeLevel * 2];
					SoundPlayer.playSound(-1);
					return true;
				}
				return false;
			case 5:
				// Hands the held item to a free hand as item 3 tied to that slot, and frees that
				// slot's worker assignment.
				if (heldItem != -1 && (GameScene.handItems[0] == 0 || GameScene.handItems[1] == 0)) {
					GameScene.takeIntoHand((byte) 3, heldItem);
					GameScene.workerAssigned[GameScene.findSlotIndex(heldItem)] = false;
					if (GameScene.slots[GameScene.findSlotIndex(heldItem)].order.hint != 0) {
						GameScene.showMessage((byte) 7, heldItem, GameScene.slots[GameScene.findSlotIndex(heldItem)].order.hint);
					}
					heldItem = -1;
					return true;
				}
				// With both hands full, the press fails and clears the occupied flag of every slot
				// a worker is holding.
				if (heldItem != -1) {
					for (int i = 0; i < GameScene.workers.length; i++) {
						if (GameScene.workers[i].heldItem != -1) {
							GameScene.slotOccupied[8 + GameScene.findSlotIndex(GameScene.workers[i].heldItem)] = false;
						}
					}
				}
				return false;
			case 6: {
				boolean served = false;
				// Both hands are checked, so two item 1 loads start cooking on one press. The
				// result is true when at least one was found.
				for (int i = 0; i < 2; i++) {
					if (GameScene.handItems[i] == 1) {
						GameScene.startCooking(GameScene.handSlots[i]);
						GameScene.clearHand(i);
						served = true;
						// shakeTimer drives the serve animation in paint: 1000 gives frame 0, and
						// 800 gives 300 / 166, frame 1.
						GameScene.shakeTimer = 1000;
					}
				}
				if (served) {
					SoundPlayer.playSound(-1);
				}
				return served;
			}
			default:
				return false;
		}
	}

	/** Ingredient image for a cell; type 6 is drawn like type 0. */
	public final Image getSlotImage(byte type, boolean highlighted) {
		if (type == 6) {
			type = 0;
		}
		if (highlighted) {
			// Highlighted cells use the second slotIconB image and plain cells the first, with the
			// frame taken from slotTypeIds for the cell type.
			return GameScene.getImageFrame(GameScene.slotIconB[1], GameScene.slotTypeIds[type]);
		}
		return GameScene.getImageFrame(GameScene.slotIconB[0], GameScene.slotTypeIds[type]);
	}

	/**
	 * Draws by kind. For cups it draws the cup art, the state overlays, the ingredients, the
	 * patience bar and, when one applies, the key label. Each branch that shows the label returns
	 * right after it.
	 */
	public final void paint(Graphics g) {
		int x = GameScene.slotPositions[position][0];
		int extraY = 0;
		switch (kind) {
			case 0: {
				int cupOffset = 0;
				switch (slotCount) {
					case 2:
						cupOffset = GameScene.ovenHeight;
						break;
					case 4:
						cupOffset = GameScene.plateHeight;
						break;
					case 6:
						cupOffset = GameScene.tableHeight;
						break;
					default:
						break;
				}
				// Top row of the cup. It is lifted by the cup height plus one mediumGap for each
				// pair of cells below the first, so 4 cells sit one gap higher than 2.
				int rowY = GameScene.slotPositions[position][1] + cupOffset - (((slotCount >> 1) - 1) * GameScene.mediumGap + GameScene.cupHeight);
				int extraCount = 0;
				int leftX = x - GameScene.smallGap;
				int step = 1;
				int index = slotCount - 2 >> 1;
				int extraIndex = 0;
				// Cells are drawn in pairs, walking outwards from the middle.
				for (int row = 0; row < slotCount; row += 2) {
					// Left cells are anchored top-right and mirrored right cells top-left (MIDP
					// anchors 24 and 20), so each pair meets at the centre line.
					g.drawImage(getSlotImage(slotTypes[index], false), leftX, rowY, 24);
					int nextIndex = index + step;
					step++;
					int backStep = step * -1;
					int rightX = leftX + (GameScene.smallGap << 1);
					MainCanvas.drawImageMirrored(g, getSlotImage(slotTypes[nextIndex], false), rightX, rowY, 20);
					// The index walk gives pairs (2, 3), (1, 4) and (0, 5) for 6 cells, and (1, 2)
					// and (0, 3) for 4, so left indices fall and right indices rise row by row.
					index = nextIndex + backStep;
					step = backStep * -1;
					step++;
					rowY += GameScene.mediumGap;
					leftX = GameScene.slotPositions[position][0] - GameScene.smallGap;
				}
				int markerY = GameScene.slotPositions[position][1] + cupOffset - (((slotCount >> 1) - 1) * GameScene.mediumGap + GameScene.cupHeight);
				int centerX = GameScene.slotPositions[position][0];
				if (order != null) {
					paintMarkers(GameScene.slotPositions[position][0] - (GameScene.smallGap + GameScene.cupWidth), markerY, g);
				}
				int centerY = GameScene.slotPositions[position][1];
				// slotIconA has one entry per pair of cells: 2, 4 and 6 cells use entries 0, 1 and
				// 2.
				g.drawImage(GameScene.getImage(GameScene.slotIconA[slotCount / 2 - 1]), centerX, centerY, 17);
				boolean showLabel = false;
				switch (state) {
					case 0: {
						int levelX = GameScene.slotPositions[position][0] - GameScene.smallGap;
						int levelY = GameScene.slotPositions[position][1] + cupOffset - (((slotCount >> 1) - 1) * GameScene.mediumGap + GameScene.cupHeight);
						int levelStep = 1;
						int levelIndex = slotCount - 2 >> 1;
						for (int row = 0; row < slotCount; row += 2) {
							// The level bar appears only from level 2. The frame depends on the
							// cell's ingredient type, and types outside 0 to 5 use frame 0.
							if (slotLevels[levelIndex] > 1) {
								int frame = 0;
								int width = GameScene.getImage(56).getWidth();
								switch (slotTypes[levelIndex]) {
									case 0:
										frame = 0;
										break;
									case 1:
										frame = 11;
										break;
									case 2:
										frame = 15;
										break;
									case 3:
										frame = 13;
										break;
									case 4:
										frame = 12;
										break;
									case 5:
										frame = 14;
										break;
									default:
										break;
								}
								g.drawImage(GameScene.getImage(56), levelX, levelY, 24);
								// The bar is anchored by its right edge, so the clip starts one
								// image width left of levelX. Its width is width * (level - 1) /
								// 3: a third at level 2 and full at level 4.
								g.setClip(levelX - width, 0, width * (slotLevels[levelIndex] - 1) / 3, MainCanvas.screenHeight);
								g.drawImage(GameScene.getImageFrame(56, frame), levelX, levelY, 24);
								g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
							}
							int nextIndex = levelIndex + levelStep;
							levelStep++;
							int backStep = levelStep * -1;
							int rightX = levelX + (GameScene.smallGap << 1);
							if (slotLevels[nextIndex] > 1) {
								int frame = 0;
								int width = GameScene.getImage(56).getWidth();
								switch (slotTypes[nextIndex]) {
									case 0:
										frame = 0;
										break;
									case 1:
										frame = 11;
										break;
									case 2:
										frame = 15;
										break;
									case 3:
										frame = 13;
										break;
									case 4:
										frame = 12;
										break;
									case 5:
										frame = 14;
										break;
									default:
										break;
								}
								MainCanvas.drawImageMirrored(g, GameScene.getImage(56), rightX, levelY, 20);
								// The mirrored bar grows rightwards from rightX, using the same
								// fraction as the left one.
								g.setClip(rightX, 0, width * (slotLevels[nextIndex] - 1) / 3, MainCanvas.screenHeight);
								MainCanvas.drawImageMirrored(g, GameScene.getImageFrame(56, frame), rightX, levelY, 20);
								g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
							}
							levelIndex = nextIndex + backStep;
							levelStep = backStep * -1;
							levelStep++;
							levelY += GameScene.mediumGap;
							levelX = GameScene.slotPositions[position][0] - GameScene.smallGap;
						}
						break;
					}
					case 2:
						showLabel = true;
						break;
					case 3:
						if (GameScene.handItems[0] == 3 && GameScene.handSlots[0] == position) {
							showLabel = true;
						}
						if (GameScene.handItems[1] == 3 && GameScene.handSlots[1] == position) {
							showLabel = true;
						}
						break;
					case 4:
						// While a state 5 step is stunned, its progress bars stay visible, frozen
						// at the saved stepProgress.
						if (returnState == 5) {
							int limit = GameScene.getLevelTime(returnState, order.level);
							for (int k = 0; k < slotCount; k++) {
								if (pattern[k] != -1) {
									int cellY;
									// Row of cell k is (|2k - (n - 1)| + 1) / 2. For 4 cells this
									// gives rows 2, 1, 1 and 2, so the middle cells sit higher.
									// The bar is raised by mediumGap shifted right by 4 minus the
									// number of pairs.
									int barY = (cellY = GameScene.slotPositions[position][1] + (MainCanvas.abs((k << 1) - (slotCount - 1)) + 1 >> 1) * GameScene.mediumGap)
											- ((GameScene.mediumGap >> 4 - (slotCount >> 1)) + 1);
									if (k < slotCount >> 1) {
										int barX = GameScene.slotPositions[position][0] + -1 * (GameScene.ovenWidth >> 1);
										// Frame is elapsed time over a third of the limit. With a
										// 3000 ms limit and 1800 left, it is 1200 / 1000, frame 1.
										GameScene.drawFrames(GameScene.getImage(49), barX, barY, (limit - stepProgress) / (limit / 3), 3, 6, true, g);
									} else {
										int barX = GameScene.slotPositions[position][0] + (GameScene.ovenWidth >> 1);
										GameScene.drawFrames(GameScene.getImage(49), barX, barY, (limit - stepProgress) / (limit / 3), 3, 10, true, g);
									}
								}
							}
						}
						if (GameScene.handItems[0] != 2 && GameScene.handItems[1] != 2) {
							break;
						}
						showLabel = true;
						break;
					case 5: {
						int limit = GameScene.getLevelTime(state, order.level);
						for (int k = 0; k < slotCount; k++) {
							if (pattern[k] != -1) {
								int cellY;
								int barY = (cellY = GameScene.slotPositions[position][1] + (MainCanvas.abs((k << 1) - (slotCount - 1)) + 1 >> 1) * GameScene.mediumGap)
										- ((GameScene.mediumGap >> 4 - (slotCount >> 1)) + 1);
								if (k < slotCount >> 1) {
									int barX = GameScene.slotPositions[position][0] + -1 * (GameScene.ovenWidth >> 1);
									GameScene.drawFrames(GameScene.getImage(49), barX, barY, (limit - stepProgress) / (limit / 3), 3, 6, true, g);
								} else {
									int barX = GameScene.slotPositions[position][0] + (GameScene.ovenWidth >> 1);
									GameScene.drawFrames(GameScene.getImage(49), barX, barY, (limit - stepProgress) / (limit / 3), 3, 10, true, g);
								}
							}
						}
						break;
					}
					case 6:
						for (int k = 0; k < slotCount; k++) {
							if (pattern[k] != -1) {
								int cellY;
								int markY = (cellY = GameScene.slotPositions[position][1] + (MainCanvas.abs((k << 1) - (slotCount - 1)) + 1 >> 1) * GameScene.mediumGap)
										- ((GameScene.mediumGap >> 4 - (slotCount >> 1)) + 1);
								if (k < slotCount >> 1) {
									int markX = GameScene.slotPositions[position][0] + -1 * (GameScene.ovenWidth >> 1);
									g.drawImage(GameScene.getImage(50), markX, markY, 6);
								} else {
									int markX = GameScene.slotPositions[position][0] + (GameScene.ovenWidth >> 1);
									g.drawImage(GameScene.getImage(50), markX, markY, 10);
								}
							}
						}
						showLabel = true;
						break;
					case 7:
						if (!dispatching) {
							int doneY = GameScene.slotPositions[position][1];
							for (int k = 0; k < slotCount >> 1; k++) {
								g.drawImage(GameScene.getImage(45), GameScene.slotPositions[position][0], doneY, 17);
								doneY += GameScene.mediumGap;
							}
							if (GameScene.eventType != 12) {
								showLabel = true;
							}
						}
						break;
					default:
						break;
				}
				// Any cup with an active order outside states 0 and 7 shows its label while a hand
				// holds item 5, since it can take that item.
				if (state != 0 && state != 7 && (GameScene.handItems[0] == 5 || GameScene.handItems[1] == 5)) {
					showLabel = true;
				}
				if (order != null) {
					int slotsY = GameScene.slotPositions[position][1] + cupOffset - (((slotCount >> 1) - 1) * GameScene.mediumGap + GameScene.cupHeight + 3);
					paintSlots(GameScene.slotPositions[position][0] - (GameScene.smallGap + GameScene.cupWidth), slotsY, g);
				}
				if (order != null) {
					// Star bar, clipped from the right by the remaining stars.
					int fullWidth;
					// Patience is out of 10. With patience 7 and a 50 px image, 35 px are shown,
					// kept at the right end so the bar empties from the left.
					int barWidth = (fullWidth = order.patience * GameScene.getImage(44).getWidth()) / 10;
					int barY = GameScene.slotPositions[position][1] + (cupOffset - 12);
					int barX = GameScene.slotPositions[position][0] + 0 - (GameScene.getImage(44).getWidth() >> 1);
					g.setClip(barX + GameScene.getImage(44).getWidth() - barWidth, 0, barWidth, MainCanvas.screenHeight);
					g.drawImage(GameScene.getImage(44), barX, barY, 6);
					g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				}
				// && binds tighter than ||. The label is offered when the picked queue order fits
				// this empty cup, or when this cup's slotOccupied flag is set. eventType then
				// decides whether it is shown.
				if (GameScene.pickedOrder != -1 && order == null && ((Order) GameScene.ordersQueue.get(GameScene.pickedOrder)).itemCount <= slotCount || GameScene.slotOccupied[8 + GameScene.findSlotIndex(position)]) {
					if (GameScene.eventType == 1 && GameScene.eventTarget == GameScene.findSlotIndex(position)) {
						showLabel = true;
					} else if (GameScene.eventType == 0 || GameScene.eventType == 3) {
						showLabel = true;
					}
				}
				if (showLabel) {
					paintLabel(g);
					return;
				}
				break;
			}
			case 1:
				g.drawImage(GameScene.getImage(-1), GameScene.slotPositions[position][0], GameScene.slotPositions[position][1] + 10, 3);
				if (GameScene.waitingFlag && warmupTicks > 0) {
					// The clip band moves with the fraction of warm-up left, so the overlay slides
					// as warmupTicks counts down.
					g.setClip(0, GameScene.slotPositions[position][1] + 14 + warmupTicks * GameScene.reservedSize / GameTables.stageTimings[GameScene.showLevel * 3 + 1] - (GameScene.reservedSize >> 1), MainCanvas.screenWidth, GameScene.reservedSize);
					g.drawImage(GameScene.getImage(-1), GameScene.slotPositions[position][0], GameScene.slotPositions[position][1] + 17, 3);
					g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				}
				// The extra overlay shows while stage is within 500 of its stageTimings start
				// value.
				if (stage > GameTables.stageTimings[GameScene.showLevel * 3 + 0] - 500) {
					g.drawImage(GameScene.getImage(-1), GameScene.slotPositions[position][0], GameScene.slotPositions[position][1] + 17, 3);
				}
				if (!GameScene.waitingFlag && stage == 0) {
					paintLabel(g);
					return;
				}
				break;
			case 2:
				g.drawImage(GameScene.getImage(GameScene.hudIconB), GameScene.slotPositions[position][0], 55, 33);
				if (GameScene.phase > 0) {
					int busy = 0;
					if (GameScene.handItems[0] == 2) {
						busy++;
					}
					if (GameScene.handItems[1] == 2) {
						busy++;
					}
					// phase counts stunned cups: it is raised on each stun and lowered on each
					// release. The icon and label show only while more cups are stunned than hands
					// hold item 2. Phase 2 with one hand holding item 2 still shows them.
					if (GameScene.phase - busy > 0) {
						g.drawImage(GameScene.getImage(GameScene.hudIconC), GameScene.slotPositions[position][0], 55, 33);
						paintLabel(g);
					}
					return;
				}
				break;
			case 3: {
				// While flashTimer runs, the frame follows comboStep. Otherwise it is frame 0.
				byte frame = GameScene.flashTimer > 0 ? GameScene.comboStep : (byte) 0;
				int iconY = 91 - GameScene.getImage(9).getHeight() / 6;
				GameScene.drawFrames(GameScene.getImage(9), GameScene.rightSlotX, iconY, frame, 3, 3, true, g);
				if (GameScene.slotOccupied[7]) {
					g.drawImage(GameScene.getImage(10), GameScene.rightSlotX, iconY, 3);
					paintLabel(g);
					return;
				}
				break;
			}
			case 4: {
				int extra = 0;
				g.drawImage(GameScene.getImage(GameScene.hudIconE), GameScene.midSlotX, 55, 33);
				if (cooldown == 0) {
					g.drawImage(GameScene.getImage(GameScene.hudIconF), GameScene.midSlotX, 55 - (GameScene.getImage(GameScene.hudIconE).getHeight() >> 1) - 1, 3);
					paintLabel(g);
					return;
				}
				break;
			}
			case 5:
				if (heldItem != -1) {
					g.drawImage(GameScene.getImage(GameScene.hudIconH), GameScene.slotPositions[position][0], 55, 33);
					g.setColor(16777215);
					// White box with a black border (0xFFFFFF and 0) behind the key number of the
					// held slot.
					g.fillRect(GameScene.slotPositions[position][0] - 4, 27, 11, 12);
					g.setColor(0);
					g.drawRect(GameScene.slotPositions[position][0] - 4, 27, 11, 12);
					GameScene.drawNumber(Integer.toString(GameScene.keyLabels[heldItem]), GameScene.slotPositions[position][0] - 1, 29, g);
					if (holdTimer > 0) {
						// Frames follow the 400 ms hold: 400 left gives frame 0 and 200 left gives
						// frame 1.
						GameScene.drawFrames(GameScene.getImage(18), GameScene.slotPositions[position][0], 55, (400 - holdTimer) / 133, 3, 33, true, g);
					}
					if (GameScene.handItems[0] != 0 && GameScene.handItems[1] != 0) {
						break;
					}
					paintLabel(g);
					return;
				}
				break;
			case 6: {
				// The frame cycles every 500 ms of shakeTimer in steps of 166 ms, and sits at 0
				// when the timer is idle.
				int frame = GameScene.shakeTimer > 0 ? GameScene.shakeTimer % 500 / 166 : 0;
				int iconY = 55 - GameScene.getImage(2).getHeight() / 6 - 1 + 0;
				GameScene.drawFrames(GameScene.getImage(2), GameScene.slotPositions[position][0], iconY, frame, 3, 3, true, g);
				if (GameScene.slotOccupied[0]) {
					g.drawImage(GameScene.getImage(3), GameScene.slotPositions[position][0], iconY, 3);
					paintLabel(g);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Draws frame 0 of image 58 beside each filled pattern cell. The first half of the cells is
	 * drawn plain on the left and the second half mirrored one cup width plus gap further right,
	 * on the same rows as the ingredients.
	 */
	public final void paintMarkers(int dx, int dy, Graphics g) {
		int top = dy - 3;
		for (int i = 0; i < slotCount; i++) {
			// i / (slotCount / 2) is 0 for the first half of the cells and 1 for the second half,
			// which chooses the left or right column.
			int xp = dx + i / (slotCount >> 1) * ((GameScene.cupWidth << 1) + (GameScene.smallGap << 1));
			int yp = top + (MainCanvas.abs((i << 1) - (slotCount - 1)) + 1 >> 1) * GameScene.mediumGap;
			if (pattern[i] != -1) {
				int extra = 0;
				if (i < slotCount >> 1) {
					g.drawImage(GameScene.getImageFrame(58, 0), xp + 0, yp + 3, 20);
				} else {
					MainCanvas.drawImageMirrored(g, GameScene.getImageFrame(58, 0), xp - 0, yp + 3, 24);
				}
			}
		}
	}

	/** Paints the ingredients in the cup, with the current effect overlay. */
	public final void paintSlots(int dx, int dy, Graphics g) {
		g.setColor(255, 255, 255);
		for (int ol = 0; ol < 6; ol++) {
			columnOffsets[ol] = 0;
		}
		final int mo = (GameScene.cupWidth << 1) + (GameScene.smallGap << 1);
		final int rowTop = GameScene.mediumGap;
		byte i = (byte) (slotCount - 1 >> 1);
		int extra = 0;
		int data = 0;
		int extraFrame = 0;
		// Base frame of the ingredient art by state. State 5 cycles frames 5, 6 and 7 every 333 ms
		// of stepProgress. State 7 shows frame 9 when the order still has patience and 1 when it
		// has none.
		switch (state) {
			case 0:
				data = 0;
				break;
			case 1:
				data = 4;
				break;
			case 2:
			case 6:
				data = 8;
				break;
			case 3:
				data = 2;
				break;
			case 4:
				data = 8;
				break;
			case 5: {
				int cycle;
				data = 5 + (cycle = stepProgress % 1000 / 333) % 3;
				break;
			}
			case 7:
				if (order.patience > 0) {
					data = 9;
					break;
				}
				data = 1;
				break;
			default:
				break;
		}
		int absoluteTasks = -1;
		int ticks = 0;
		int simd = 1;
		// A running effect replaces the state frame, except that type 3 leaves the timed states 1
		// and 5 alone.
		if (effectTimer != 0) {
			switch (effectType) {
				case 1:
					data = 4;
					break;
				case 2:
					data = 9;
					break;
				case 3:
					if (state != 1 && state != 5) {
						data = 1;
					}
					break;
				default:
					break;
			}
			switch (effectLevel) {
				case 1:
					absoluteTasks = 51;
					simd = 2;
					// Two 250 ms frames counted from a 500 ms start. A result of 2, as with
					// effectTimer -1 giving 501 / 250, is pulled back to frame 1.
					if ((ticks = (500 - effectTimer) / 250) == 2) {
						ticks--;
					}
					break;
				case 2:
					absoluteTasks = 53;
					simd = 2;
					if (effectTimer == -1) {
						// With an endless effect, time is taken from the wall clock, which
						// alternates frames every 250 ms.
						ticks = (int) (System.currentTimeMillis() % 500L) / 250;
						break;
					}
					ticks = (500 - effectTimer) / 250;
					break;
				default:
					break;
			}
		}
		// i visits the left half from the centre outwards and then the right half outwards: 1, 0,
		// 2, 3 for 4 cells and 2, 1, 0, 3, 4, 5 for 6.
		for (int k = 0; k < slotCount; k++) {
			byte visibleIngredient = pattern[i];
			if (visibleIngredient != -1) {
				int xp = dx + i / (slotCount >> 1) * mo;
				int yp;
				final int parent = (yp = dy + (MainCanvas.abs((i << 1) - (slotCount - 1)) + 1 >> 1) * rowTop) + rowTop;
				int frame;
				// Entry 0 of customerImages names the image. Ingredients 0 and 1 use frame 0, and
				// higher ingredients take their frame from the entry at their own index.
				if (visibleIngredient == 0 || visibleIngredient == 1) {
					frame = 0;
				} else {
					frame = order.customerImages[visibleIngredient];
				}
				// Cells in the left column are drawn bottom-left (anchor 36). Right-column cells
				// are mirrored and anchored bottom-right (40).
				if (xp == dx) {
					Image cellImage = GameScene.getImageFrame(order.customerImages[0], frame);
					if (effectType == 1) {
						g.drawImage(GameScene.getImage(46), xp + GameScene.cupWidth, parent - 10, 36);
					} else if (state == 1) {
						g.drawImage(GameScene.getImage(47), xp + GameScene.cupWidth - 1, parent - 14, 36);
					} else if (state == 2) {
						g.drawImage(GameScene.getImage(48), xp + GameScene.cupWidth, parent - 14, 36);
					}
					GameScene.drawFrames(cellImage, xp, parent - 7 + 0, data, 10, 36, true, g);
					if (absoluteTasks != -1) {
						GameScene.drawFrames(GameScene.getImage(absoluteTasks), xp, parent - 45, ticks, simd, 36, true, g);
					}
				} else {
					Image cellImage = GameScene.getImageFrame(order.customerImages[0], frame);
					if (effectType == 1) {
						MainCanvas.drawImageMirrored(g, GameScene.getImage(46), xp - GameScene.cupWidth, parent - 10, 40);
					} else if (state == 1) {
						MainCanvas.drawImageMirrored(g, GameScene.getImage(47), xp - GameScene.cupWidth - -1, parent - 14, 40);
					} else if (state == 2) {
						MainCanvas.drawImageMirrored(g, GameScene.getImage(48), xp - GameScene.cupWidth, parent - 14, 40);
					}
					MainCanvas.drawFramesMirrored(cellImage, xp, parent - 7 + 0, data, 10, 40, true, g);
					if (absoluteTasks != -1) {
						GameScene.drawFrames(GameScene.getImage(absoluteTasks), xp, parent - 45, ticks, simd, 40, true, g);
					}
				}
			}
			if (i == 0) {
				i = (byte) (slotCount >> 1);
			} else if (i <= slotCount - 1 >> 1) {
				i--;
			} else {
				i++;
			}
		}
		// A stunned cup gets an extra marker above its centre.
		if (state == 4) {
			GameScene.drawFrames(GameScene.getImage(52), GameScene.slotPositions[position][0], GameScene.slotPositions[position][1] - 10 + 0, 0, 2, 3, true, g);
			g.drawImage(GameScene.getImage(GameScene.hudIconB), GameScene.slotPositions[position][0], GameScene.slotPositions[position][1] - 10, 3);
		}
	}

	public final void tick(int deltaMs) {
		// An effect of -1 never counts down. When an effect runs out while the order is at
		// patience 1, it is replaced by a 500 ms type 0, level 2 effect instead of being cleared.
		if (effectTimer > 0) {
			if (deltaMs >= effectTimer) {
				if (order != null && order.patience == 1) {
					setEffect((byte) 0, (byte) 2, 500);
				} else {
					effectTimer = 0;
					effectType = 0;
					effectLevel = 0;
				}
			} else {
				effectTimer -= deltaMs;
			}
		}
		// A hinted order at patience 1 gets that warning effect whenever no other effect is
		// running.
		if (order != null && order.patience == 1 && effectTimer == 0 && order.hint != 0) {
			setEffect((byte) 0, (byte) 2, 500);
		}
		if (kind == 0) {
			// Patience and grace timers advance by at least 1 even on a zero delta. stepProgress
			// and stunTimer use the raw delta.
			int delta = deltaMs;
			if (deltaMs == 0) {
				delta = 1;
			}
			switch (state) {
				case 0:
					// A seated but unscored order only loses patience down to 1, so it never
					// leaves from state 0. Column 8 of the level config is the reload.
					if (order != null && order.patience > 1) {
						order.patienceTimer -= delta;
						if (order.patienceTimer <= 0) {
							if (!GameScene.patienceFrozen && order.losePatience(1)) {
								setEffect((byte) 3, (byte) 2, 500);
							}
							order.patienceTimer = GameScene.levelConfig[order.level][8];
						}
					}
					break;
				case 1:
					stepProgress -= deltaMs;
					if (stepProgress <= 0) {
						setState((byte) 2);
						if (order.hint != 0) {
							GameScene.showMessage((byte) 4, position, order.hint);
						}
						break;
					}
					// Halfway through the step there is one chance to be stunned.
					if (!ambushed && stepProgress < GameScene.getLevelTime((byte) 1, order.level) >> 1) {
						ambushed = true;
						if (MainCanvas.nextRandom(100) < GameScene.stunChance) {
							GameScene.phase++;
							returnState = 1;
							stunTimer = GameScene.levelConfig[order.level][16];
							// The state is set directly, so stepProgress keeps the time left, and
							// the step resumes there after the stun.
							state = 4;
						}
					}
					break;
				case 2:
					if (order.graceTimer > 0) {
						order.graceTimer -= delta;
					}
					order.patienceTimer -= delta;
					if (order.patienceTimer <= 0) {
						if (!GameScene.patienceFrozen && order.losePatience(1)) {
							setEffect((byte) 3, (byte) 2, 500);
						}
						// Columns 10, 12 and 14 of the level config are the patience intervals of
						// states 2, 3 and 6. Reaching zero patience in any of these sends the
						// order away unserved.
						order.patienceTimer = GameScene.levelConfig[order.level][10];
					}
					if (order.patience <= 0) {
						leaveUnserved();
					}
					break;
				case 3:
					if (order.graceTimer > 0) {
						order.graceTimer -= delta;
					}
					order.patienceTimer -= delta;
					if (order.patienceTimer <= 0) {
						if (!GameScene.patienceFrozen && order.losePatience(1)) {
							setEffect((byte) 3, (byte) 2, 500);
						}
						order.patienceTimer = GameScene.levelConfig[order.level][12];
					}
					if (order.patience <= 0) {
						leaveUnserved();
					}
					break;
				case 4:
					stunTimer -= deltaMs;
					if (stunTimer <= 0) {
						// The stun ran out without help: the cup resumes its saved state, and this
						// tick's delta is applied to patience using the column 10 interval.
						state = returnState;
						GameScene.phase--;
						if (order.graceTimer > 0) {
							order.graceTimer -= delta;
						}
						order.patienceTimer -= delta;
						if (order.patienceTimer <= 0) {
							if (!GameScene.patienceFrozen && order.losePatience(1)) {
								setEffect((byte) 3, (byte) 2, 500);
							}
							order.patienceTimer = GameScene.levelConfig[order.level][10];
						}
						if (order.patience <= 0) {
							leaveUnserved();
						}
					}
					break;
				case 5:
					stepProgress -= deltaMs;
					if (stepProgress <= 0) {
						setState((byte) 6);
						if (order.hint != 0) {
							GameScene.showMessage((byte) 9, position, order.hint);
						}
						break;
					}
					if (!rushed && stepProgress < GameScene.getLevelTime((byte) 5, order.level) >> 1) {
						rushed = true;
						if (MainCanvas.nextRandom(100) < GameScene.stunChance) {
							GameScene.phase++;
							returnState = 5;
							stunTimer = GameScene.levelConfig[order.level][16];
							state = 4;
						}
					}
					break;
				case 6:
					if (order.graceTimer > 0) {
						order.graceTimer -= delta;
					}
					order.patienceTimer -= delta;
					if (order.patienceTimer <= 0) {
						if (!GameScene.patienceFrozen && order.losePatience(1)) {
							setEffect((byte) 3, (byte) 2, 500);
						}
						order.patienceTimer = GameScene.levelConfig[order.level][14];
					}
					if (order.patience <= 0) {
						leaveUnserved();
					}
					break;
				case 7:
					if (moveDelay != 0) {
						// The order is scored once the delay ends. With column 3 at 100, column 4
						// at 20 and patience 5, the bonus is 100 + 5 * 20 = 200. Orders left
						// unserved reach here with no patience, so they score nothing.
						if (moveDelay <= deltaMs) {
							moveDelay = 0;
							if (order.patience > 0) {
								int bonus;
								GameScene.addScore(bonus = GameScene.levelConfig[order.level][3] + order.patience * GameScene.levelConfig[order.level][4]);
								GameScene.showBubble(position, Integer.toString(bonus), "", (byte) 0);
								if (order.level == 0 || order.level == 10) {
									GameScene.raiseCombo();
								}
								SoundPlayer.playSound(-1);
							}
							// order goes null before the dispatching check, so the later
							// setState(0) sets no order timers.
							order = null;
						} else {
							moveDelay -= deltaMs;
						}
					} else if (dispatching) {
						setState((byte) 0);
					}
					break;
				default:
					break;
			}
			return;
		}
		if (kind == 5) {
			if (heldItem == -1) {
				// servedList is used first in, first out: the front entry becomes this button's
				// held slot.
				if (GameScene.servedList.size > 0) {
					heldItem = ((Integer) GameScene.servedList.removeAt(0)).byteValue();
					holdTimer = 400;
					if (GameScene.slots[GameScene.findSlotIndex(heldItem)].order.hint != 0) {
						GameScene.showMessage((byte) 6, position, GameScene.slots[GameScene.findSlotIndex(heldItem)].order.hint);
					}
				}
			} else if (holdTimer > 0) {
				if (holdTimer < deltaMs) {
					holdTimer = 0;
				} else {
					holdTimer -= deltaMs;
				}
			}
		} else if (kind == 4) {
			if (cooldown > 0) {
				if (cooldown <= deltaMs) {
					cooldown = 0;
				} else {
					cooldown -= deltaMs;
				}
			}
		} else if (kind == 1 && GameScene.waitingFlag && stage == 0) {
			// stage is only loaded when the warm-up runs out, and it is loaded with the stage
			// start value.
			warmupTicks -= deltaMs;
			if (warmupTicks <= 0) {
				warmupTicks = 0;
				// stageTimings holds three entries per showLevel: 0 starts the stage, 1 is the
				// warm-up, and 2 goes to givePatienceToWaiting. The warm-up stops counting once stage is
				// non-zero.
				stage = GameTables.stageTimings[GameScene.showLevel * 3 + 0];
				GameScene.givePatienceToWaiting(GameTables.stageTimings[GameScene.showLevel * 3 + 2]);
			}
		}
	}

	public final void serveCoffee() {
		// coffeeTimings holds two entries per coffeeLevel: the kind 4 cooldown and the patience a coffee
		// gives. The effect gets level 1 when gainPatience returns true, otherwise level 0.
		if (order.gainPatience(GameTables.coffeeTimings[GameScene.coffeeLevel * 2 + 1])) {
			setEffect((byte) 1, (byte) 1, 800);
			return;
		}
		setEffect((byte) 1, (byte) 0, 800);
	}

	/**
	 * effectTimer is set as given, so -1 makes an endless effect that only another setEffect can
	 * end.
	 */
	public final void setEffect(byte type, byte level, int time) {
		effectType = type;
		effectLevel = level;
		effectTimer = time;
	}

	/** Draws the key label badge of this unit. */
	public final void paintLabel(Graphics g) {
		// Picks the badge position and number for this unit, with separate rules for cups, buttons
		// and the kind 3 and kind 4 buttons.
		int sx = GameScene.slotPositions[position][0];
		byte number;
		if (kind == 5) {
			// A kind 5 button at position p shows the key of the slot held by workers[p - 1].
			number = GameScene.keyLabels[GameScene.workers[position - 1].heldItem];
		} else {
			number = GameScene.keyLabels[position];
		}
		// Cups put the badge below, lower for taller cups: a rowOffset of 10 and 4 cells give 10 +
		// 2 * 5 = 20.
		int sy = GameScene.slotPositions[position][1] + (GameScene.rowOffset + (slotCount >> 1) * (GameScene.rowOffset >> 1));
		if (kind != 0) {
			// Non-cup units at positions up to 7 get their badge 6 px above their anchor, and the
			// rest get it at the anchor.
			if (position <= 7) {
				sy = GameScene.slotPositions[position][1] - 6;
			} else {
				sy = GameScene.slotPositions[position][1];
			}
		}
		if (kind == 3) {
			sx = GameScene.rightSlotX;
			sy += 0;
		} else if (kind == 4) {
			sx = GameScene.midSlotX;
		}
		g.drawImage(GameScene.getImage(66), sx, sy + 0, 3);
		MainCanvas.drawColoredText(Integer.toString(number), sx, sy, MainCanvas.screenWidth, 3, g, false, 0);
	}
}
