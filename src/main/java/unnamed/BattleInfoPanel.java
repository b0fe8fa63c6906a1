/*
 * Draws the status strip for the map screen and places its action menu next to it. updateMode
 * reads the shared TileMap selection and picks a display mode, resizing the panel only when that
 * mode changes. layout puts the panel and menu left or right and top or bottom of a 176 by 208
 * area, and sets the static column offsets that the drawing helpers read. paint then uses the mode
 * to draw tile details, unit stats, an attack preview or an ability cost, so updateMode and layout
 * must run before painting.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleInfoPanel extends Widget {
	public static ActionMenu actionMenu;
	/**
	 * Scratch buffer for the clip rectangle that drawHeader saves and restores around the tile
	 * image.
	 */
	private static final int clip[] = new int[4];
	/**
	 * Mode set by updateMode: 0 draws no text, 1 is a usable or owned unit, 3 a visible unit, 4
	 * only the tile (also used for unseen units), and 5 a capture option.
	 */
	private static int mode;
	/**
	 * Column offsets are recomputed by every layout call and shared with the static helpers: baseX
	 * holds the direction sprites, markerX the separator line, rightX the tile image and labelX
	 * the text.
	 */
	private static int baseX;
	private static int rightX;
	private static int labelX;
	private static int markerX;
	/**
	 * Width of the text area, which is the panel width minus 39: 81 for the 120-wide panel and 47
	 * for the 86-wide one.
	 */
	private static int panelWidth;

	/**
	 * Without an active unit, an owned selected unit gives mode 1, and a foreign one gives 3 if
	 * its tile index is seen or 4 if not. With an active unit, a unit the turn player may use
	 * gives 5 when the active unit can capture it and 1 otherwise, and any other unit gives 3 or 4
	 * by sight of its position, where position -1 counts as unseen. With no unit, tile type 0
	 * gives 0 and any other type gives 4.
	 */
	public final void updateMode() {
		// Menu slot 0 is disabled at the start of each update, so mode 3 shows plain stats unless
		// slot 0 is enabled again before painting.
		actionMenu.setEnabled(0, false);
		int newMode;
		if (TileMap.activeUnit == null) {
			newMode = TileMap.selectedUnit == null ? TileMap.selectedTileType == 0 ? 0 : 4 : Game.viewer.owns(TileMap.selectedUnit) ? 1 : Game.viewer.seen[TileMap.selectedIndex] ? 3 : 4;
		} else if (TileMap.selectedUnit == null) {
			newMode = TileMap.selectedTileType == 0 ? 0 : 4;
		} else if (Game.turnPlayer.isAllowed(TileMap.selectedUnit)) {
			if (TileMap.activeUnit.canCapture(TileMap.selectedUnit)) {
				newMode = 5;
				actionMenu.setUnits(TileMap.selectedUnit, TileMap.selectedUnit);
			} else {
				newMode = 1;
				actionMenu.setUnits(TileMap.selectedUnit, TileMap.selectedUnit);
			}
		} else {
			newMode = TileMap.selectedUnit.position != -1 && Game.viewer.seen[TileMap.selectedUnit.position] ? 3 : 4;
		}
		int scrollX = 0;
		// The size changes only on a mode switch: mode 4 uses an 86 by 23 panel and every other
		// mode uses 120 by 23.
		if (mode != newMode) {
			mode = newMode;
			int attrA;
			int attrB;
			if (mode == 4) {
				attrA = 86;
				attrB = 47;
			} else {
				attrA = 120;
				attrB = 81;
			}
			BattleInfoPanel.panelWidth = attrB;
			setAttr(scrollX, 0, attrA);
			setAttr(scrollX, 1, 23);
		}
	}

	public BattleInfoPanel(Game owner) {
		super(-1);
		setId(46);
		actionMenu = new ActionMenu(owner);
		addChild(actionMenu);
	}

	/**
	 * Returns true when the target position differs from where the panel is now. flag inverts the
	 * vertical choice: the panel goes to the bottom when exactly one of flag and the open menu is
	 * true.
	 */
	public final boolean layout(boolean flag) {
		int scrollOffset = 0;
		boolean actionActive = Game.isTargeting();
		boolean menuActive = Game.isMenuOpen();
		int curX = getAttr(scrollOffset, 2);
		int curY = getAttr(scrollOffset, 3);
		int width = getAttr(scrollOffset, 0);
		int height = getAttr(scrollOffset, 1);
		boolean changed;
		int targetX;
		int layoutY;
		// While targeting, the panel is right-aligned. For width 120 it starts at 176 - 120 = 56,
		// the sprites sit at baseX 82 on its right edge and the text starts at 4. The menu is
		// right-aligned as well.
		if (actionActive) {
			changed = curX == -1;
			targetX = 176 - width;
			baseX = width - 38;
			markerX = baseX;
			rightX = 2;
			labelX = 4;
			actionMenu.setAttr(0, 2, 176 - actionMenu.getAttr(0, 0));
		} else {
			// Otherwise the panel sits at x -1 with the sprites on the left: baseX 2, separator at
			// 38, tile image at 39 and text at 2 + 36 + 1 + 2 = 41.
			changed = curX != -1;
			targetX = -1;
			baseX = 2;
			markerX = baseX + 36;
			rightX = markerX + 1;
			labelX = (baseX + 36) + 1 + 2;
			actionMenu.setAttr(0, 2, -1);
		}
		boolean trigger;
		// At the bottom, a height of 23 puts the panel top at 208 - 23 = 185, with the menu
		// stacked directly above it. At the top, the panel sits at -1 and the menu starts just
		// below it at height - 1.
		if (menuActive && !flag || !menuActive && flag) {
			trigger = changed || curY == -1;
			layoutY = (208 - height) + 0;
			if (BattleInfoPanel.actionMenu != null) {
				actionMenu.setAttr(0, 3, (208 - actionMenu.getAttr(0, 1) - height) + 0);
			}
		} else {
			trigger = changed || curY != -1;
			layoutY = -1;
			actionMenu.setAttr(0, 3, -1 + height);
		}
		invalidate();
		setAttr(scrollOffset, 2, targetX);
		setAttr(scrollOffset, 3, layoutY);
		return trigger;
	}
	
	public final boolean paint(int x, int y, int layer) {
		if (layer == 0) {
			actionMenu.refresh();
			Unit selectedUnit = TileMap.selectedUnit;
			// Fills the inside of the panel and leaves a 1-pixel border on each side.
			fillRect(2, 0x42b442, x + 1, y + 0 + 1, getAttr(0, 0) - 2, getAttr(0, 1) - 2);
			drawUnits(x, y, graphics);
			String value;
			String label1;
			String label2;
			String label3;
			String label4;
			String label5;
			String label6;
			// The labels map onto drawStats as follows: label2 and label4 are the left key and
			// value, label3 and label5 the centred pair, and label1 and label6 the right pair. A
			// null value hides its pair.
			switch (mode) {
				case 0:
					// Mode 0 keeps only the background and sprites and reports false.
					return false;

				case 1:
					value = selectedUnit.name;
					label2 = "F";
					label4 = Integer.toString(Math.max(0, selectedUnit.movesLeft));
					label3 = "DEF";
					label5 = Integer.toString(selectedUnit.defense);
					label1 = "EP";
					label6 = Integer.toString(selectedUnit.experience);
					break;

				case 3:
					// With menu slot 0 disabled, a visible unit shows only its name, its moves
					// left (clamped at 0) and its defense.
					if (!actionMenu.isEnabled(0)) {
						value = selectedUnit.name;
						label2 = "F";
						label4 = Integer.toString(Math.max(0, selectedUnit.movesLeft));
						label3 = "DEF";
						label5 = Integer.toString(selectedUnit.defense);
						label1 = null;
						label6 = null;
					} else {
						switch (actionMenu.cursor) {
							case 0:
								// Damage and hit ratio are summed over the attacker's active
								// weapons. The target's defense and its tile's defense are then
								// subtracted from the damage, and the result is clamped at 0. For
								// example, weapons of damage 5 and 7 against defense 3 on a tile
								// worth 2 give TD 12 - 3 - 2 = 7.
								int sumTd = 0;
								int sumDm = 0;
								for (int i = 0; i < actionMenu.unit.weapons.length; i++) {
									SaveRecord weapon = actionMenu.unit.weapons[i];
									if (weapon != null && weapon.active) {
										sumTd += weapon.damage;
										sumDm += weapon.hitRatio;
									}
								}

								sumTd -= actionMenu.target.defense;
								sumTd -= TileMap.defenseValue(actionMenu.target.position);
								sumTd = Math.max(0, sumTd);
								drawStats("START ATTACK", "TD", Integer.toString(sumTd), "DV", Integer.toString(sumDm), null, null);
								return true;

							case 1:
								// Shows the special ability with its cost over the unit's current
								// experience, for example "4/10".
								value = Labels.abilityNames[actionMenu.unit.special];
								label2 = "EP";
								label4 = (new StringBuffer()).append(Vehicle.specialCost[actionMenu.unit.special]).append("/").append(actionMenu.unit.experience).toString();
								label3 = null;
								label5 = null;
								label1 = null;
								label6 = null;
								break;

							default:
								// Cursor values above 1 show the weapon the menu maps to that
								// cursor, with its damage and reload time.
								SaveRecord weapon = actionMenu.getWeapon(actionMenu.cursor);
								value = weapon.name;
								label2 = "D";
								label4 = Integer.toString(weapon.damage);
								label3 = "RL";
								label5 = Integer.toString(weapon.reloadTime);
								label1 = null;
								label6 = null;
								break;
						}
					}
					break;

				case 4:
					drawHeader(graphics);
					return true;

				case 5:
					value = Labels.abilityNames[TileMap.activeUnit.special];
					label2 = "EP";
					label4 = (new StringBuffer()).append(Vehicle.specialCost[TileMap.activeUnit.special]).append("/").append(TileMap.activeUnit.experience).toString();
					label3 = null;
					label5 = null;
					label1 = null;
					label6 = null;
					break;

				// Mode 2 draws only the background and sprites.
				case 2:
				default:
					return true;
			}
			drawStats(value, label2, label4, label3, label5, label1, label6);
			return true;
		} else {
			return super.paint(x, y, layer);
		}
	}

	/**
	 * Draws sprite 0 frame 0 at baseX as a base. With an active unit, it then overlays, at the
	 * same spot, frame 1 + direction for each placed unit of the same owner, and the same with
	 * sprite 1 for each target id. Results below 0 are skipped. It ends with a vertical separator
	 * at markerX.
	 */
	private static final void drawUnits(int x, int y, Graphics g) {
		final GameSprite spr = Game.sprites[0];
		spr.setPosition(x + baseX, y + 1 + 1);
		spr.setFrame(0);
		spr.paint(g);
		if (TileMap.activeUnit != null) {
			Vehicle other[] = Game.getPlayer(TileMap.activeUnit.owner).units;
			int self = TileMap.activeUnit.position;
			for (int i = 0; i < other.length; i++) {
				final Unit unit;
				if ((unit = other[i]) != null && unit.position >= 0) {
					final int dir = 1 + TileMap.directionTo(self, unit.position);
					if (dir >= 0) {
						spr.setFrame(dir);
						spr.paint(g);
					}
				}
			}

			final GameSprite targetSprite = Game.sprites[1];
			targetSprite.setPosition(x + baseX, y + 1 + 1);
			for (int i = 0; i < Game.targetIds.length; i++) {
				final int dir = 1 + TileMap.directionTo(self, Game.targetIds[i]);
				if (dir >= 0) {
					targetSprite.setFrame(dir);
					targetSprite.paint(g);
				}
			}
		}
		setColor(0x42b442);
		drawLine(x + markerX,y + 1,x + markerX,y + 23 - 1);
	}

	/**
	 * Draws the tile image in a 20 by 20 box at rightX, with a separator line just to its right.
	 * For a nonzero tile type it adds DEF (tile property 2) on the first row and F (property 3)
	 * eight pixels lower. Anchor 20 is Graphics LEFT|TOP.
	 */
	private final void drawHeader(Graphics g) {
		int x = getAttr(0, 2);
		int top = getAttr(0, 3);
		int x2 = x + rightX + 20;
		int y = top + 1 + 1;
		g.setColor(0x42b442);
		g.drawLine(x2, y, x2, top + getAttr(0, 1));
		Widget.saveClip(x + rightX, y, 20, 20, clip);
		Widget.drawImage(TileMap.tileImages[TileMap.selectedTileType], x + rightX, y, 20);
		Widget.restoreClip(clip, null);
		if (TileMap.selectedTileType != 0) {
			x2 += 2;
			x2 += 2 + drawText(g, "DEF", x2, y, 20, 0x42b442);
			drawText(Integer.toString(TileMap.getTileProperty(TileMap.selectedTileType, 2)), x2, y, 20, 0xffffff);
			x2 = (x + rightX + 20) + 2;
			y += 8;
			x2 += 2 + drawText("F", x2, y, 20, 0x42b442);
			drawText(g, Integer.toString(TileMap.getTileProperty(TileMap.selectedTileType, 3)), x2, y, 20, 0xffffff);
		}
	}

	/**
	 * Title at top + 2 and pairs on a second row at top + 23 - 8 - 2 = top + 13. The first pair is
	 * left-aligned at labelX. The second is centred on labelX + panelWidth / 2 by the measured
	 * width of "key value", for example 40 pixels in when panelWidth is 81. The third is
	 * right-aligned to labelX + panelWidth. A pair with a null value is skipped.
	 */
	private final void drawStats(String title, String k1, String v1, String k2, String v2, String k3, String v3) {
		int x = getAttr(0, 2);
		int top = getAttr(0, 3);
		int y = top + 1 + 1;
		int x2 = x + labelX;
		drawText(graphics, title, x2, y, 20, 0x42b442);
		y = top + 23 - 8 - 2;
		if (v1 != null) {
			x2 = x + labelX;
			x2 += 2 + drawText(graphics, k1, x2, y, 20, 0x42b442);
			drawText(graphics, v1, x2, y, 20, 0xffffff);
		}
		if (v2 != null) {
			x2 = ((x + labelX) + panelWidth / 2) - measureWidth((new StringBuffer()).append(k2).append(" ").append(v2).toString()) / 2;
			x2 += 2 + drawText(graphics, k2, x2, y, 20, 0x42b442);
			drawText(graphics, v2, x2, y, 20, 0xffffff);
		}
		if (v3 != null) {
			x2 = ((x + labelX) + panelWidth) - measureWidth((new StringBuffer()).append(k3).append(" ").append(v3).toString());
			// Unlike the other pairs, the right pair adds no 2-pixel gap after its key.
			x2 += drawText(graphics, k3, x2, y, 20, 0x42b442);
			drawText(graphics, v3, x2, y, 20, 0xffffff);
		}
	}
}
