/*
 * Lets the player fit weapons into a vehicle's slots, one list row per slot, charging the player's
 * points as choices change. slotIndex keeps each slot's position in the allowed weapon id list,
 * with -1 for the shared placeholder weapon. Actions 1 and 3 step a slot forward or back through
 * that list: the old weapon's cost is refunded, the new one is set and charged, and event 200
 * refreshes the detail text. Confirming with key data 0 keeps the screen open unless points and
 * free space are both non-negative. It then either reports that nothing is fitted or strips the
 * placeholders and closes. paint adds the credit total and slot usage, and paintItem draws each
 * row with its cost, icon and slot count.
 */
package unnamed;

public final class WeaponSlotsScreen extends ItemList {
  private static final int[] tmpSlots = new int[4];

  private final TextView detailText = new TextView(49, this, 53, null);

  /**
   * One placeholder is shared by every empty slot and found with equals. The constructor sets its
   * name, label and enabled flag each time.
   */
  private static final Weapon emptyWeapon = new Weapon();

  private Weapon selected2;

  private final Player credits;
  private final Vehicle unit;
  private final int[] weaponIndexes;
  /**
   * Each slot's position in weaponIndexes; -1 marks the placeholder or a weapon type missing from
   * the list.
   */
  private final int[] slotIndex;

  public WeaponSlotsScreen(ActionListener unitDetails, Player playerCredits, Vehicle currentUnit, int[] weaponList)
  {
    super(48, unitDetails, 52);

    credits = playerCredits;
    unit = currentUnit;

    emptyWeapon.name = "No weapon";
    emptyWeapon.label = "No weapon";
    emptyWeapon.enabled = true;

    setListener(this);

    byte slotCount = currentUnit.slotCount;
    weaponIndexes = weaponList;
    slotIndex = new int[slotCount];
    for (int i = 0; i < slotCount; i++) {
      if (currentUnit.weapons[i] == null) {
        // Empty slots get the placeholder so every row has a Weapon to draw and compare.
        currentUnit.weapons[i] = emptyWeapon;
        slotIndex[i] = -1;
      } else {
        slotIndex[i] = ArrayUtils.indexOfIntRange(currentUnit
          .weapons[i].type, 
          weaponList, 0, weaponList.length);
        // A weapon whose type is not in the list keeps its existing enabled flag.
        if (slotIndex[i] > -1) {
          currentUnit.weapons[i].enabled = true;
        }
      }
    }
    setListener(this);
    setRule(0, new int[] { 8 });

    addChild(new SoftKeyBar(1, "DETAILS", 
      "Back"));

    addChild(detailText);

    setItems(currentUnit.weapons);
  }

  public final boolean handleEvent(Widget target, int event, Object data)
  {
    switch (target.id) {
    case 33:
      if (event == 100) {
        GameEngine.switchScene(this, target, true);
        return true;
      }
      return false;
    case 48:
      switch (event) {
      case 200:
        // Selecting a row shows the weapon's name as the detail title and its getTitle(4) text as
        // the body.
        selected2 = ((Weapon)data);
        detailText.title = selected2.name;
        detailText.setText(selected2.getTitle(4));
        refresh();
        return true;
      case 103:
        if (((Integer)data).intValue() == 0) {
          boolean filled = false;

          // Confirming does nothing while points or free space are negative. It still returns
          // true, so the key is consumed.
          if ((credits.points >= 0) && 
            (unit.getRemainingSpace() >= 0)) {
            for (int i = 0; i < unit.weapons.length; i++) {
              if (!emptyWeapon.equals(unit.weapons[i]))
              {
                filled = true;
                break;
              }
            }
            if (!filled) {
              // With every slot empty, a panel is shown and the screen stays open.
              GameMidlet.createPanel(1, 16, this).getSelectedValue();
            } else {
              for (int i = 0; i < unit.weapons.length; i++) {
                if (emptyWeapon.equals(unit.weapons[i])) {
                  // Placeholders are removed from the vehicle before the screen closes.
                  unit.removeEquipment(i);
                }
              }
              dismiss(true);
            }
          }
          return true;
        }
        break;
      case 201:
        setSelected(-1);
        // Event 201 opens the detail scene for a real weapon, but not for the placeholder.
        if (emptyWeapon.equals(selected2)) {
          return true;
        }
        GameEngine.switchScene(new UnitDetailsScreen(this, selected2, 
          GameMidlet.getPartyIcon(credits.team)), null, true); return true; }
      return super.handleEvent(target, event, data);
    }

    return super.handleEvent(target, event, data);
  }

  public final boolean handleKey(int keyCode, int action) {
    if (handleFocus(keyCode, action)) {
      refresh();
      return true;
    }

    // Stepping a disabled weapon shows a panel, and the switch below then refuses the key.
    if ((action == 1 || action == 3) && !selected2.enabled)
      GameMidlet.createPanel(1, 15, this).getSelectedValue();
    int nextIndex = slotIndex[super.cursor];

    int nextWeapon = 0;
    switch (action) {
    case 1:
      if (!selected2.enabled) {
        return false;
      }
      // Moving forward from -1 picks the first listed weapon. Moving past the end changes nothing
      // but still consumes the key.
      nextIndex++;
      if (nextIndex < weaponIndexes.length && nextIndex > -1) {
        nextWeapon = weaponIndexes[nextIndex];
        break;
      }
      return true;
    case 3:
      if (!selected2.enabled) {
        return false;
      }
      // An empty slot at -1 cannot step back any further.
      if ((nextIndex < 0) && (emptyWeapon.equals(selected2))) {
        return true;
      }
      nextIndex--;
      // Stepping back below index 0 empties the slot. For example, with ids {5,8,9} and position
      // 1, action 3 picks id 5, and a second press leaves the placeholder.
      if (nextIndex < 0) {
        nextWeapon = -1;
      } else {
        nextWeapon = weaponIndexes[nextIndex];
      }

      break;
    default:
      return super.handleKey(keyCode, action);
    }
    // The old cost is refunded before the new one is charged. For example, 40 points, an old cost
    // of 30 and a new cost of 50 give 70 and then 20. Points may go negative, which paint marks
    // and confirm refuses.
    credits.points += unit.getEquipment(super.cursor).cost;

    unit.removeEquipment(super.cursor);

    unit.setEquipment(super.cursor, nextWeapon == -1 ? 
      emptyWeapon : GameMidlet.getWeapon((byte)nextWeapon));

    unit.getEquipment(super.cursor).enabled = true;
    credits.points -= unit.getEquipment(super.cursor).cost;

    selected2 = unit.weapons[super.cursor];
    slotIndex[super.cursor] = nextIndex;

    refresh();

    // Firing 200 with the new weapon makes handleEvent update the detail text.
    fireEvent(200, selected2);
    return true;
  }

  public final boolean paint(int absX, int absY, int graphicsLayer) {
    boolean paintedChild = super.paint(absX, absY, graphicsLayer);

    // Credits and slot usage are drawn only on layer 1.
    if (graphicsLayer != 1) {
      return paintedChild;
    }
    super.paint(absX, absY, graphicsLayer);

    boolean insufficientCredits = credits.points < 0;

    Widget.drawImage(Widget.graphics, 
      ResourceCache.getImage(insufficientCredits ? 
      "/icons/CreditsRed.png" : "/icons/Credits.png"), 
      36, 15, 20);

    setColor(Widget.graphics, insufficientCredits ? 13369344 : 4371522);

    // The number sits to the right of the credits icon with a 2-pixel gap.
    drawText(Widget.graphics, Integer.toString(credits.points), 36 + ResourceCache.getImage("/icons/Credits.png").getWidth() + 2, 14, 20);

    Widget.fillRect(Widget.graphics, 1, 2960685, 5, 
      136, 166, 8);

    Widget.fillRect(Widget.graphics, 3, getStateColor(2), 4, 
      135, 168, 10);

    paintSlots();
    return true;
  }

  private void paintSlots() {
    Widget.fillRect(Widget.graphics, 1, 8618883, 23, 3, 8, 18);

    Widget.fillRect(Widget.graphics, 3, 
      4371522, 4, 2, 28, 20);
    Widget.saveClip(5, 3, 
      18, 19, tmpSlots);
    Widget.drawImage(unit.getImage(0), 14, 14, 3);

    Widget.restoreClip(tmpSlots, null);

    Widget.drawImage(Widget.graphics, 
      ResourceCache.getImage("/icons/weaponSlots.png"), 24, 
      4, 20);

    // Used slots are shown as slotCount minus remaining space. For example, 4 slots with 1
    // remaining shows "3"; negative remaining space changes the colour.
    int remaining = unit.getRemainingSpace();
    setColor(Widget.graphics, 
      remaining < 0 ? 13369344 : 16777215);

    drawText(Widget.graphics, 
      Integer.toString(unit.slotCount - remaining), 26, 14, 
      20);

    Widget.drawImage(Widget.graphics, 
      ResourceCache.getImage("/renderedType/weaponsTypeLarge.png"), 36, 
      2, 20);
  }

  public final boolean paintItem(int absX, int absY, int graphicsLayer, int itemIndex)
  {
    Weapon wpnValue = unit.weapons[itemIndex];

    boolean insufficientCredits = credits.points < 0;

    Widget.fillRect(Widget.graphics, 1, 
      getStateColor(itemState, 
      1), absX + 1, absY + 1, 
      getAttr(7, 0) - 2, getAttr(7, 1) - 2);

    super.paintItem(absX, absY, 2, 
      itemIndex);

    // Only the cursor row shows arrows, and only for an enabled weapon. The right arrow appears
    // while later list entries exist; the left arrow appears while the slot is not at -1.
    if (super.cursor == itemIndex) {
      setColor(Widget.graphics, getStateColor(itemState, 0));

      drawText(Widget.graphics, wpnValue.label, absX + getAttr(7, 6), 
        absY + getAttr(7, 7), getAttr(7, 8));

      if (wpnValue.enabled) {
        if (slotIndex[itemIndex] < weaponIndexes.length - 1) {
          Widget.drawImage(Widget.graphics, arrowImages[1], absX + 
            162, absY + 8 + 1 + getAttr(7, 7), 20);
        }
        if (slotIndex[itemIndex] > -1)
          Widget.drawImage(Widget.graphics, arrowImages[3], absX + 
            2, absY + 8 + 1 + getAttr(7, 7), 20);
      }
    }
    else {
      drawText(Widget.graphics, wpnValue.label, absX + getAttr(7, 6), 
        absY + getAttr(7, 7), getAttr(7, 8), 
        getStateColor(itemState, 0));
    }

    insufficientCredits = (insufficientCredits) && (itemState >= 2);
    setColor(Widget.graphics, 
      insufficientCredits ? 13369344 : 4371522);
    // The cost colour depends on negative points, but only for rows whose itemState is 2 or more.
    insufficientCredits = (credits.points < 0) && (itemState >= 2);
    setColor(Widget.graphics, 
      insufficientCredits ? 13369344 : 4371522);

    drawText(Widget.graphics, Integer.toString(wpnValue.cost), absX + 160, 
      absY + 2, 24);
    // The credits icon is placed left of the right-aligned cost, 2 pixels clear of its measured
    // width.
    Widget.drawImage(Widget.graphics, 
      ResourceCache.getImage(insufficientCredits ? 
      "/icons/CreditsRed.png" : 
      "/icons/Credits.png"), 
      absX + 160 - 
      stringWidth(Integer.toString(wpnValue.cost)) - 2, 
      absY + 2 - -1, 24);

    setColor(Widget.graphics, 4371522);

    Widget.saveClip(absX + 8, absY + 1, 
      23, 19, tmpSlots);

    Widget.drawImage(Widget.graphics, emptyWeapon.equals(wpnValue) ? 
      ResourceCache.getImage("/icons/emptyUnitWeapon.png") : 
      wpnValue.getIcon(), absX + 19, 
      absY + 12, 3);

    Widget.restoreClip(tmpSlots, null);

    // Slots taken is the weapon's level, and 0 for the placeholder.
    int slotsTaken = 0;

    if (!emptyWeapon.equals(wpnValue)) {
      slotsTaken = wpnValue.level;
    }
    boolean markRequired = false;
    if (0 > unit.getRemainingSpace()) {
      markRequired = true;
    }

    // The overrun colour is used only on the cursor row, and only while free space is negative.
    if (itemIndex != super.cursor) {
      markRequired = false;
    }
    int markColor = markRequired ? 13369344 : 16777215;

    drawText("WEAPONS SLOTS", absX + getAttr(7, 6), 
      absY + getAttr(7, 7) + 8, 20, 
      markColor);

    drawText(Integer.toString(slotsTaken), absX + 160, absY + 
      getAttr(7, 7) + 8, 24, markColor);

    return true;
  }

  // the popup gets the keys first; closing; colours; text width
  private boolean handleFocus(int keyCode, int action) { return handlePopupKey(keyCode, action); }
  private void dismiss(boolean dispose) { close(dispose); }
  private int getStateColor(int state) { return getStateColor(state, 0); }
  private static final javax.microedition.lcdui.Image[] arrowImages = Widget.arrowIcons;
  private static int stringWidth(String text) { return measureWidth(text); }
}
