/*
 * Shows either a unit or a single weapon. The subject's getVersion picks weapon mode (2) for the
 * value 3 and unit mode (1) for anything else. In unit mode the unit's type-0 equipment becomes a
 * weapon list whose selection index is moved by key actions 1 and 3. An open-details flag makes
 * the screen send itself event 0 or 1 through handleEvent to switch the texts between the selected
 * weapon and the unit. Action 5 with details open creates a weapon-mode instance of this class
 * with this as listener, and event 100 from such an instance makes this one call
 * GameEngine.switchScene back. paint works per layer: lines, frame and experience on layer 2,
 * weapon slots on layer 5, and the title line on layer 3.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import syrarex.armoredforces.Browseable;

public final class UnitDetailsScreen extends Widget {

    /**
     * Offsets of the five weapon slots, x then y, added to the picture's bound values 2 and 3 in
     * layer-5 painting. Example: slot 2 sits 72 right and 24 down from that point. Rows at or past
     * unit.slotCount are painted as grey blocks.
     */
    public static final int[][] slotOffsets = new int[][]{
        new int[]{46, 6},
        new int[]{96, 6},
        new int[]{72, 24},
        new int[]{31, 38},
        new int[]{114, 38},
    };

    /**
     * Fixed in the constructor; every selection method checks for 1, so weapon mode never reaches
     * unit or weapons, which are null there.
     */
    private final int mode;
    private final Image headerImage;
    private final Vehicle unit;
    private final Weapon[] weapons;
    /**
     * Zero in weapon mode, so selection wrap and slot painting see no weapons.
     */
    private final int weaponCount;
    /**
     * The weapon mode's subject, or in unit mode weapons[selectedIndex]. Setting the index to -1
     * keeps the old weapon here, and it stays null only for a unit without type-0 equipment.
     */
    private Weapon selectedWeapon = null;
    private final TextView repairButton;
    private final ImageView pictureView;
    private final TextView detailsButton;
    /**
     * -1 means nothing is selected; otherwise it is a position in weapons.
     */
    private int selectedIndex;
    private final SoftKeyBar backButton;
    /**
     * Only set in unit mode; while true, the texts follow selectedWeapon and action 5 opens the
     * weapon screen.
     */
    private boolean detailsOpen;

    public UnitDetailsScreen(ActionListener listener, Browseable subject, Image pic) {
        // handleEvent(this, ...) calls from this class only reach its inner switch when the
        // sender's id is 33, which is the value passed here.
        super(33, listener, 13);

        headerImage = pic;
        selectedIndex = -1;

        int labelId = -1;
        int detailsId = -1;
        int repairId = -1;
        int expId = -1;
        // Stays null for a weapon, so the soft-key bar then gets no DETAILS label.
        String negativeName = null;
        Image image = null;

        // Any version other than 3 casts subject to Vehicle, which throws ClassCastException if it
        // is not one.
        switch (subject.getVersion()) {
            case 3: {
                // this is a weapon
                mode = 2;
                unit = null;
                weapons = null;
                selectedWeapon = (Weapon) subject;
                title = selectedWeapon.getTitle(1);
                labelId = 19;
                detailsId = 18;
                repairId = 21;
                expId = 20;
                image = selectedWeapon.getLargeIcon();
                break;
            }
            default: {
                // it's not a weapon => it's a unit
                mode = 1;
                unit = (Vehicle) subject;
                // Type-0 equipment order becomes the slot order used in selection and painting.
                weapons = unit.getEquipmentByType(0);
                labelId = 14;
                detailsId = 17;
                repairId = 16;
                expId = 15;
                image = ResourceCache.getImage("/interface/mechFrontal.png");
                title = unit.getTitle(1);
                negativeName = "DETAILS";
                break;
            }
        }

        weaponCount = (weapons == null) ? 0 : weapons.length;
        backButton = new SoftKeyBar(1, negativeName, "Back");

        setLabelIndex(labelId);

        // Both text views start with the subject's titles 2 and 5; handleEvent cases 0 and 1
        // replace them later.
        detailsButton = new TextView(-1, this, detailsId, subject.getTitle(2));
        repairButton = new TextView(-1, this, repairId, subject.getTitle(5));
        pictureView = new ImageView(-1, expId, image);

        // Preselecting slot 0 gives selectedWeapon a value before details can open; detailsOpen is
        // still false, so no event 0 is sent yet.
        if (weaponCount > 0) {
            setSelectedIndex(0);
        }

        addChild(backButton);
        addChild(pictureView);
        addChild(detailsButton);
        addChild(repairButton);
    }

    private void selectNextWeapon() {
        // will only select weapons if this is a unit not a weapon
        if (mode == 1) {
            int nextIndex = -1;
            if (weaponCount != 0) {
                // Wraps from the last slot to 0, and -1 also moves to 0. Example with 3 weapons: 2
                // goes to 0, and 0 goes to 1.
                nextIndex = selectedIndex == (weaponCount - 1) ? 0 : (selectedIndex + 1);
            }
            setSelectedIndex(nextIndex);
        }
    }

    private void selectPreviousWeapon() {
        // will only select weapons if this is a unit not a weapon
        if (mode == 1) {
            int nextIndex = -1;
            if (unit.countEquipment() != 0) {
                // Wraps below zero to the last slot, using unit.countEquipment() as the count.
                // Example with a count of 3: index 0 or -1 gives 3 - 1 = 2, and index 2 gives 1.
                nextIndex = ((selectedIndex <= 0) ? unit.countEquipment() : selectedIndex) - 1;
            }
            setSelectedIndex(nextIndex);
        }
    }

    private void setSelectedIndex(int index) {
        if (mode == 1) {
            selectedIndex = index;
            if (selectedIndex > -1) {
                selectedWeapon = weapons[selectedIndex];
            }

            // With details open, event 0 rewrites the texts for the new weapon at once.
            if (detailsOpen) {
                handleEvent(this, 0, null);
            }
        }
    }

    @Override
    public boolean handleEvent(Widget source, int id, Object param) {
        switch (source.id) {
            default:
                // this event was not handled here => pass to super-class
                return super.handleEvent(source, id, param);


            case 33:
                // this event was sent by a details screen
                switch (id) {
                    case 100:
                        // If either check fails, case 100 has no return and runs on into default,
                        // so the superclass handles it.
                        if (mode == 1) {
                            if (((UnitDetailsScreen) source).mode == 2) {
                                // switch back from the weapon details screen
                                GameEngine.switchScene(this, source, true);
                                return true;
                            }
                        }
                    default:
                        // this event was not handled here => pass to super-class
                        return super.handleEvent(source, id, param);

                    case 1:
                        // show the unit's titles
                        detailsButton.setText(unit.getTitle(2));
                        repairButton.setText(unit.getTitle(5));
                        title = unit.getTitle(1);
                        invalidate();
                        return true;

                    case 0:
                        // show the selected weapon's titles
                        detailsButton.setText(selectedWeapon.getTitle(2));
                        repairButton.setText(selectedWeapon.getTitle(5));
                        title = selectedWeapon.getTitle(1);
                        invalidate();
                        return true;
                }
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int action) {
        switch (action) {
            case 0:
            case 2:
                if (detailsButton != null) {
                    // forward event to details button
                    return detailsButton.keyPressed(keyCode, action);
                } else {
                    // select next weapon
                    selectNextWeapon();
                    invalidate();
                    return true;
                }
            case 1:
                selectNextWeapon();
                invalidate();
                return true;

            case 3:
                selectPreviousWeapon();
                invalidate();
                return true;

            case 8:
                // Back first only closes the details view, so a second back is needed to leave.
                // detailsOpen is only ever set in mode 1, where unit is non-null for event 1.
                if (detailsOpen) {
                    // close detailed-view
                    detailsOpen = false;
                    // reset to the unit's titles
                    handleEvent(this, 1, null);
                    backButton.setLabels("DETAILS", "Back");
                    invalidate();
                    return true;
                }
                // else
                setActive(false);
                return true;

            case 5:
                if (mode == 1) {
                    // After creating the weapon screen, this branch does not return, so execution
                    // ends in super.keyPressed, whose result is returned.
                    if (detailsOpen && Widget.popup == null) {
                        // launch weapon details screen
                        GameEngine.switchScene(
                                new UnitDetailsScreen(this, selectedWeapon, headerImage), // new
                                null, // old
                                false
                                );
                    } else if (weaponCount != 0) {
                        // Opening details needs at least one weapon; without one, action 5 returns
                        // false and the view stays closed.
                        detailsOpen = true;
                        setSelectedIndex(selectedIndex); // refreshes details-view by invoking event 0
                        invalidate();
                        return true;
                    } else {
                        // no weapons available
                        return false;
                    }
                } else if (mode == 2) {
                    return false;
                }
                // other modes use the default handling
                return super.keyPressed(keyCode, action);
        }
        // Every other action goes to the superclass unchanged.
        return super.keyPressed(keyCode, action);
    }

    @Override
    public boolean paint(int parentX, int parentY, int layerIndex) {
        if (layerIndex == 2) {
            if (mode == 1) {
                fillRect(1, 0x191919, 5, 16, 167, 8);
                Image expIcon = ResourceCache.getImage("/icons/erfahrung.png");
                byte expValue = unit.experience;
                // Ten pips 9 pixels apart from x 31. Once i reaches the unit's experience, the
                // icon switches to the disabled image for the rest. Example: experience 4 lights
                // pips 0 to 3 and greys 4 to 9.
                for (int i = 0; i < 10; i++) {
                    if (expValue <= i) {
                        expIcon = ResourceCache.getImage("/icons/erfahrungDisabled.png");
                    }
                    drawImage(expIcon, 31 + i * 9, 16, 20);
                }
                setColor(0x838383);
                // A grey line across the picture's width, drawn one pixel above its bound value 3.
                drawLine(
                        pictureView.getBound(0, 2),
                        pictureView.getBound(0, 3) - 1,
                        pictureView.getBound(0, 2) + pictureView.getBound(0, 0),
                        pictureView.getBound(0, 3) - 1);
            }

            setColor(0x838383);
            drawLine(
                    repairButton.getBound(0, 2),
                    repairButton.getBound(0, 3) - 1,
                    repairButton.getBound(0, 2) + repairButton.getBound(0, 0),
                    repairButton.getBound(0, 3) - 1);
            drawLine(
                    detailsButton.getBound(0, 2),
                    detailsButton.getBound(0, 3) - 1,
                    detailsButton.getBound(0, 2) + detailsButton.getBound(0, 0),
                    detailsButton.getBound(0, 3) - 1);
            // A one-pixel frame around the picture, with its four corner pixels left out. Example:
            // a 50x40 picture at 10,20 gives sx 9, sy 19, sw 52 and sh 42, so the top edge runs
            // from x 10 to 60 at y 19.
            int sx = pictureView.getBound(0, 2) - 1;
            int sy = pictureView.getBound(0, 3) - 1;
            int sw = pictureView.getBound(0, 0) + 2;
            int sh = pictureView.getBound(0, 1) + 2;

            setColor(getBound(2, 0));
            drawLine(sx + 1, sy, sx + sw - 1, sy);
            drawLine(sx, sy + 1, sx, sy + sh - 1);
            drawLine(sx + sw, sy + 1, sx + sw, sy + sh - 1);
            drawLine(sx + 1, sy + sh, sx + sw - 1, sy + sh);

            // Children paint after the lines and before the header image, so the image lands on
            // top of them.
            boolean res = super.paint(parentX, parentY, 2);

            if (mode == 1) {
                // paint unit-head
                drawImage(
                        headerImage,
                        3, 2,
                        20);
            }

            return res;
        }
        else if (layerIndex == 5) {
            // paint weapon slots and cursor
            super.paint(parentX, parentY, 5);

            if (mode == 1) {
                int absX, absY;
                for (int i = 0; i < 5; i++) {
                    absX = parentX + pictureView.getBound(0, 2) + slotOffsets[i][0];
                    absY = parentY + pictureView.getBound(0, 3) + slotOffsets[i][1];
                    // Slots past unit.slotCount are grey. Slots inside it but past the weapon
                    // count get a white block as an empty slot. The selected weapon gets the
                    // cursor image and the other weapons a crosshair with an outline. Example:
                    // slotCount 4 and 2 weapons give weapons in 0-1, white in 2-3 and grey in 4.
                    if (i < unit.slotCount) {
                        if (i >= weaponCount) {
                            fillRect(1, 0xFFFFFF, absX, absY, 21, 21);
                        } else {
                            if (selectedIndex == i) {
                                drawImage(
                                        ResourceCache.getImage("/cursor/weapon.png"),
                                        absX + 1, absY,
                                        20);
                            } else {
                                setColor(0x999999);
                                drawLine(absX + 1, absY + 10, absX + 21 + 1, absY + 10);
                                drawLine(absX + 10 + 1, absY, absX + 10 + 1, absY + 21);
                                graphics.drawRect(absX, absY, 22, 21);
                            }
                        }
                    } else {
                        setColor(0x999999);
                        graphics.fillRect(absX, absY, 21, 21);
                    }
                }
            }

            return true;
        }
        else if (layerIndex == 3) {
            // paint text
            final int ax = getBound(1, 2);
            final int ay = getBound(1, 3);
            // drawText's return is used as the title's width, plus a 5-pixel gap before the grey
            // dash and the second text.
            final int tw = drawText(title, ax, ay, 20, 0x42B442) + 5;
            setColor(0x999999);
            drawLine(ax + tw, ay + 4, ax + tw + 2, ay + 4);
            drawText(
                    mode == 2 || detailsOpen ? selectedWeapon.getTitle(0) : unit.getTitle(0),
                    ax + tw + 2 + 5,
                    ay,
                    20,
                    0xFFFFFF
            );
            return super.paint(
                    parentX, parentY,
                    layerIndex);
        }
        else {
            // Every other layer is painted by the superclass alone.
            return super.paint(parentX, parentY, layerIndex);
        }
    }

    // sets the skin of the kind shown; closes the screen
    private void setLabelIndex(int skin) { setSkin(skin); }
    /**
     * Only false has an effect, through close(false); true does nothing.
     */
    private void setActive(boolean active) { if (!active) close(false); }
}
