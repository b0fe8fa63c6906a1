/*
 * Plays a two-sided duel animation between Game.units[0] on the left and Game.units[1] on the
 * right. Status panels are pre-rendered into two offscreen buffers, a centre divider grows, and
 * the panels slide in. Each weapon's projectile then crosses the divider and its impact effect
 * plays, after which units with capability 3 shake and explode. begin() starts a timer; GameEngine
 * calls update, which advances the tick and repaints through drawFrame until the phase reaches 9.
 * All state is static and shared by every instance, and Game.units and both buffers must be set
 * before construction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DuelScene extends Widget
{
  /**
   * Index 0 is the current phase (2, 3, 5, 7, 8 or 9); index 1 counts ticks since setPhase last
   * reset it.
   */
  private static final int[] phaseData = new int[2];
  public static final Image[] buffers = new Image[2];
  /**
   * Top-left corner of each unit sprite; sizes holds the width and height of each unit's frame 2.
   */
  private static final int[][] anchors = new int[2][2];
  private static final int[][] sizes = new int[2][2];
  /**
   * One int[17] per shot: 0 weapon type, 1 projectile tick (negative while delayed), 2–3 shooter
   * point, 6–7 target point, 8 signed speed, 10 projectile index, 11 sprite transform, 12 effect
   * index plus one, 13 effect tick, 14 effect length, 16 state (0 flying, 1 impact, 2 done).
   */
  private static int[][] animations;
  /**
   * Per side, index 0 is the hp before the duel and index 1 the experience before it.
   */
  private static final int[][] origins = new int[2][2];
  private int[] values;

  public DuelScene(ActionListener listener, Vehicle first, Vehicle second, Weapon[] firstWeapons, Weapon[] secondWeapons, int secondDamage, int firstDamage, int firstGain, int secondGain)
  {
    super(5, listener, 43);
    values = new int[1];
    paintLayers = new int[] { 0 };
    initLayout();

    // Adding back the damage and subtracting the gain gives the starting values shown first; for
    // example, hp 30 with 12 damage starts the panel at 42.
    origins[0][0] = (first.getHp() + firstDamage);
    origins[0][1] = (first.experience - firstGain);
    origins[1][0] = (second.getHp() + secondDamage);
    origins[1][1] = (second.experience - secondGain);

    renderSide(0, first.getHp() + firstDamage);
    renderSide(1, second.getHp() + secondDamage);

    // The first unit's weapons fire at side 1 and the second's at side 0. A null array adds no
    // shots, and with no shots at all phase 5 finishes on its first frame.
    Vector list = new Vector();
    if (firstWeapons != null)
      for (int i = 0; i < firstWeapons.length; i++) {
        Weapon weapon = firstWeapons[i];
        for (int j = 0; j < getStepCount(); j++)
          list.addElement(buildAnimation(j, 0, weapon, 1));
      }
    if (secondWeapons != null) {
      for (int i = 0; i < secondWeapons.length; i++) {
        Weapon weapon = secondWeapons[i];
        for (int j = 0; j < getStepCount(); j++)
          list.addElement(buildAnimation(j, 1, weapon, 0));
      }
    }
    animations = new int[list.size()][];
    list.copyInto(animations);
  }

  /**
   * Picks random muzzle and impact points and sets per-type timing: type 8 uses Game.effects[3]
   * for 10 ticks, types 2 and 5 use effects[0] for 5 ticks, and all others use effects[2] for 8
   * ticks.
   */
  private static final int[] buildAnimation(int step, int shooter, Weapon weapon, int target)
  {
    int[] anim = new int[17];

    anim[0] = weapon.type;

    int shooterPos = randomPosition(Game.units[shooter]);
    // Positions arrive packed as x + y*176; splitting them by 176 gives an offset inside the
    // side's sprite box.
    int shooterX = getSideX(shooter, shooterPos % 176);
    int shooterY = getSideY(shooter, shooterPos / 176);
    int targetPos = randomPosition(Game.units[target]);
    int targetX = getSideX(target, targetPos % 176);
    int targetY = getSideY(target, targetPos / 176);

    anim[11] = (shooter == 0 ? 0 : 2);
    anim[2] = shooterX;
    anim[3] = shooterY;
    anim[6] = targetX;
    anim[7] = targetY;
    anim[4] = (Math.max(shooterX, targetX) - Math.min(shooterX, targetX) + 20);
    anim[5] = (Math.max(shooterY, targetY) - Math.min(shooterY, targetY));

    anim[8] = 5;
    anim[10] = (weapon.type - 1);

    switch (weapon.type) {
    case 8:
      anim[1] = -15;
      anim[12] = 4;
      anim[14] = 10;
      break;
    case 2:
    case 5:
      anim[12] = 1;
      anim[14] = 5;
      break;
    default:
      anim[12] = 3;
      anim[14] = 8;
      anim[13] = 0;
      anim[15] = (canUseSpecial() ? 0 : -1);
    }

    // Side 0 shots move +5 pixels per tick and side 1 shots move -5.
    anim[8] *= (shooter == 0 ? 1 : -1);

    // The tick starts negative, so stepAnimation idles first: 0 - 5 = -5 gives 5 idle frames, type
    // 8's -15 - 5 = -20 gives 20, and each further step would add 30.
    anim[1] -= 5 + step * 30;

    return anim;
  }

  private static final boolean canUseSpecial()
  {
    return false;
  }

  /**
   * costs is read as (x, y) pairs and must hold at least one pair; for example, pair (10, 20)
   * packs to 10 + 20*176 = 3530, which %176 and /176 split back to 10 and 20.
   */
  private static int randomPosition(Vehicle vehicle) {
    int[] array = vehicle.costs;
    int i = GameEngine.randomRange(0, array.length / 2);
    return array[(i * 2)] + array[(i * 2 + 1)] * 176;
  }

  private static int getStepCount() {
    return 1;
  }

  /**
   * Side 0's right edge sits at x 66 and side 1's left edge at x 132, with both bottoms at y 197;
   * a 40-wide left sprite gets x 26.
   */
  private static final void initLayout()
  {
    loadUnitSize(0);
    loadUnitSize(1);
    anchors[0][0] = (66 - sizes[0][0]);
    anchors[0][1] = (197 - sizes[0][1]);
    anchors[1][0] = 132;
    anchors[1][1] = (197 - sizes[1][1]);
  }

  private static final void loadUnitSize(int side)
  {
    GameSprite sprite = Game.units[side].getFrame(2);
    sizes[side][0] = sprite.getWidth();
    sizes[side][1] = sprite.getHeight();
    // drawClash draws frame 3 for units with capability 3, so that frame is requested here in
    // advance.
    if (Game.units[side].checkCapability(3))
      Game.units[side].ensureFrame(3);
  }

  /**
   * Swaps the shared graphics target to the side's buffer and draws the opening panel with no loss
   * shown.
   */
  private static void renderSide(int side, int value)
  {
    Graphics saved = graphics;
    graphics = buffers[side].getGraphics();
    drawStatusPanel(side, value, 0, origins[side][1]);
    graphics = saved;
  }

  /**
   * Shows the post-duel state, with current hp as the base and the pre-duel hp minus current hp as
   * the loss; 42 before and 30 now gives a loss of 12.
   */
  private static final void renderPanel(int side) {
    Graphics saved = graphics;
    graphics = buffers[side].getGraphics();

    graphics.setColor(1644825);
    graphics.fillRect(0, 0, 88, 42);
    drawStatusPanel(side, Game.units[side].hp, origins[side][0] - Game.units[side].hp, Game.units[side].experience);

    graphics = saved;
  }

  /**
   * Returning false at phase 9 makes GameEngine's loop stop the timer and fire event 101.
   */
  public final boolean update(int tick)
  {
    phaseData[1] += 1;
    refresh();

    return phaseData[0] != 9;
  }

  // Frame index that bounces back and forth between 0 and length - 1
  private static final int pingPongIndex(int count, int length)
  {
    // Walks count + 1 steps from -1, taking time linear in count; with length 5, counts 0 to 8
    // give 0, 1, 2, 3, 4, 3, 2, 1, 0.
    int k = 1;
    int m = -1;
    while (true)
    {
      if (count-- < 0) {
        return m;
      }
      m += k;

      if (m == length - 1) k = -1;
      else if (m == 0) k = 1;
    }
  }

  /**
   * Draws one frame of the current phase and moves to the next phase when it ends; every branch
   * returns false.
   */
  public final boolean drawFrame(int x, int y, int mode)
  {
    int i = phaseData[1];
    switch (phaseData[0])
    {
    // Phase 2 grows the divider by 208*i/10 pixels and reaches full height at tick 10.
    case 2:
      if (i == 0)
        fillRect(1, 1644825, 0, 0, 176, 208);
      int n = 208 * i / 10;
      graphics.setColor(4371522);
      graphics.drawLine(88, 1, 88, 1 + n);
      if (n >= 208) setPhase(3);
      return false;
    case 3:
      // Phase 3 slides the buffers in from the screen edges. At tick 10, k is exactly 88 and they
      // meet, but the phase only changes at tick 11, when k exceeds 88.
      int k = 88 * i / 10;
      drawBackgrounds(Math.min(0, -88 + k), 0, Math.max(0, 88 - k), 0);
      if (k > 88) setPhase(5);
      return false;
    case 5:
      drawBackgrounds(0, 0, 0, 0);
      drawSides(0, 0, 0, 0);

      boolean finished = true;
      // A shot moving from flying to impact still leaves this frame unfinished; the phase ends
      // only once every shot is in state 2.
      for (int m = 0; m < animations.length; m++) {
        int[] anim = animations[m];
        switch (anim[16]) {
        case 0:
          if (stepAnimation(anim)) anim[16] = 1;
          finished = false;
          break;
        case 1:
          if (stepEffect(anim)) anim[16] = 2;
          else finished = false;
          break;
        }
      }

      drawDivider();
      if (finished)
      {
        // Phase 7 runs only if either unit has capability 3; otherwise the scene goes straight to
        // phase 8. Both buffers then switch to post-duel values.
        setPhase(!Game.units[0].checkCapability(3) && !Game.units[1].checkCapability(3) ? 8 : 7);
        renderPanel(0);
        renderPanel(1);
      }
      return false;
    // Draws units with capability 2 over the updated panels for 30 ticks, then moves to phase 9.
    case 8:
      drawBackgrounds(0, 0, 0, 0);
      if (Game.units[0].checkCapability(2)) {
        drawUnit(0, 2);
      }
      if (Game.units[1].checkCapability(2)) {
        drawUnit(1, 2);
      }
      drawDivider();
      if (i == 30) setPhase(9);
      break;
    case 7:
      // Repaints the panels once at tick 1, then calls drawClash until it reports done.
      if (i == 1) drawBackgrounds(0, 0, 0, 0);
      if (drawClash(i)) setPhase(8);
      return false;
    }

    return false;
  }

  private static void drawSides(int x1, int y1, int x2, int y2)
  {
    drawSprite(Game.units[0].getFrame(2), anchors[0][0] + x1, anchors[0][1] + y1, 0, 0);

    drawSprite(Game.units[1].getFrame(2), anchors[1][0] + x2, anchors[1][1] + y2, 0, 2);
  }

  /**
   * Side 1 offsets are measured from the right edge of its box, matching its sprite being drawn
   * with transform 2.
   */
  private static int getSideX(int side, int offset)
  {
    if (side == 0) return anchors[side][0] + offset;
    return anchors[side][0] + sizes[side][0] - offset;
  }

  private static int getSideY(int side, int offset) {
    return anchors[side][1] + offset;
  }

  private static final void drawDivider()
  {
    graphics.setColor(4371522);
    graphics.drawLine(88, 1, 88, 208);
  }

  private static void setPhase(int newPhase) {
    phaseData[0] = newPhase;
    phaseData[1] = 0;
  }

  private static final void drawBackgrounds(int x1, int y1, int x2, int y2)
  {
    drawImage(buffers[0], 0 + x1, 0 + y1, 20);
    drawImage(buffers[1], 88 + x2, 0 + y2, 20);
  }

  private static void drawUnit(int side, int frame)
  {
    GameSprite sprite;
    (sprite = Game.units[side].getFrame(frame)).setTransform(side == 1 ? 2 : 0);
    sprite.setPosition(anchors[side][0], anchors[side][1]);
    sprite.paint(graphics);
  }

  /**
   * Returns true immediately when neither unit has capability 3, and otherwise from tick 13 on.
   * Before that, each affected side's panel jiggles by tick%2 and its unit alternates between
   * frames 3 and 2 every 4 ticks. From tick 5 a second effect[2] appears below, and ticks 10 to 12
   * fall through to add effect[0] as well.
   */
  private static final boolean drawClash(int tick)
  {
    boolean firstDestroyed = Game.units[0].checkCapability(3);
    boolean secondDestroyed = Game.units[1].checkCapability(3);
    if ((firstDestroyed) || (secondDestroyed)) {
      if (tick < 13) {
        int shake = tick % 2;
        int firstShake = firstDestroyed ? shake : 0;
        int secondShake = secondDestroyed ? shake : 0;

        // The clip keeps the jiggled panels and explosions below the top 43 rows.
        graphics.setClip(0, 43, 176, 208);
        drawBackgrounds(firstShake, -firstShake, -secondShake, -secondShake);
        drawUnit(0, firstDestroyed && tick % 8 < 4 ? 3 : 2);
        drawUnit(1, secondDestroyed && tick % 8 < 4 ? 3 : 2);

        // Vibrates on ticks divisible by 7, but only when flag 5 is set.
        if ((tick % 7 == 0) && (GameEngine.getFlag(5))) {
          ((GameScreen)GameEngine.getInstance()).vibrate(200);
        }
        for (int j = 0; j <= 1; j++) {
          if (Game.units[j].checkCapability(3)) {
            int anchorX = anchors[j][0];
            int anchorY = anchors[j][1];
            drawSprite(Game.effects[2], anchorX, anchorY - 10, pingPongIndex(tick, 5), 0);
            switch (tick / 5) {
            case 2:
              drawSprite(Game.effects[0], anchorX + 20, anchorY + 10, pingPongIndex(tick, 5), 0);
            case 1:
              drawSprite(Game.effects[2], anchorX, anchorY + 10, pingPongIndex(tick, 5), 0);
            }

            drawSprite(Game.effects[2], anchorX, anchorY, tick % 5, 2);
          }
        }
        drawDivider();
        return false;
      }
    }
    return true;
  }

  private static final void drawSprite(GameSprite sprite, int x, int y, int frame, int transform) {
    sprite.setTransform(transform);
    sprite.setPosition(x, y);
    sprite.setFrame(frame);
    sprite.paint(graphics);
  }

  /**
   * Moves one shot by its speed and returns true on reaching the target x; a projectile index
   * outside 0 to 6 returns true at once, and a delayed shot returns false. Each half is clipped
   * separately, and 20 pixels past the divider stay hidden. A shot from x 40 to 150 vanishes on
   * ticks 10 to 13, reappears at x 90 on tick 14 at the target's height, and arrives on tick 26.
   */
  private static final boolean stepAnimation(int[] anim)
  {
    int i = anim[1]++; int j;
    if (((j = anim[10]) < 0) || (j >= 7)) return true; if (i < 0) return false;
    int k = anim[2];
    int m = anim[6];
    int n = k + i * anim[8];
    int i1 = 0;
    int i2 = 0;
    boolean arrived;
    if (m > k) { if (n > 108) {
        i1 = 88;
        i2 = 1;
        n -= 20;
      }
      arrived = n >= m;
    } else {
      i1 = 88;
      if (n < 68) {
        i1 = 0;
        i2 = 1;
        n += 20;
      }
      arrived = n <= m;
    }
    if (arrived) {
      n = m;
    }
    graphics.setClip(i1, 43, 88, 165);

    int i5 = anim[(i2 != 0 ? 7 : 3)];

    drawSprite(Game.projectiles[j], n, i5 - 10, pingPongIndex(phaseData[1], 5), anim[11]);

    graphics.setClip(0, 0, 176, 208);
    return arrived;
  }

  /**
   * Draws the impact at the target for ticks 0 through anim[14], which is 11 frames for a length
   * of 10.
   */
  private static final boolean stepEffect(int[] anim) {
    int i = anim[13]++;
    int j = -1 + anim[12];
    if (i < 0) return false;
    if ((j < 0) || (i > anim[14])) return true;
    drawSprite(Game.effects[j], anim[6], anim[7], pingPongIndex(i, 5), 0);
    return i >= anim[14];
  }

  /**
   * Paints one side's panel on the current graphics: the name, experience icons, and a bar drawn
   * by Game.drawBar.
   */
  private static final void drawStatusPanel(int side, int base, int extra, int stars)
  {
    int left = side == 0 ? 3 : 2;
    int j;
    graphics.setColor(j = 4371522);

    drawBoxOn(graphics, 1, 1644825, 0, 0, 88, 42);
    drawBoxOn(graphics, 3, j, side == 0 ? 1 : 0, 1, side == 0 ? 87 : 86, 40);

    Vehicle unit = Game.units[side];
    Game.getFont().setPage(16777215);
    Game.getFont().drawString(graphics, unit.name, left, 3, 20);

    // The first five icons go on the top row and the rest on a second row offset by 5; 7 stars
    // gives 5 icons plus 2 at x 5 and 13.
    if (stars > 5) {
      for (int n = 0; n < 5; n++) {
        drawImageOn(graphics, ResourceCache.getImage("/icons/erfahrung.png"), 0 + n * 8, 14, 20);
      }

      for (int n = 0; n < stars - 5; n++) {
        drawImageOn(graphics, ResourceCache.getImage("/icons/erfahrung.png"), 5 + n * 8, 20, 20);
      }
    }
    else
    {
      for (int n = 0; n < stars; n++) {
        drawImageOn(graphics, ResourceCache.getImage("/icons/erfahrung.png"), 0 + n * 8, 14, 20);
      }

    }

    // The third color changes once base is at or below a quarter of maxHp; 50 of 200 is not above
    // 50.
    int[] colors = { 6118749, 6118749, base > 25 * unit.maxHp / 100 ? 4371522 : 16711680 };

    // Both values are whole percentages of maxHp. A loss under 1% is raised to 1 only after
    // percent is computed, so extra 1 of maxHp 200 shows lost 1 while percent stays at base alone.
    int lost = extra * 100 / unit.maxHp;
    int percent = Math.min(100, lost + Math.max(0, base * 100 / unit.maxHp));
    if ((lost == 0) && (extra > 0)) lost = 1;
    graphics.setClip(0, 0, 88, 208);
    Game.drawBar(graphics, 0 + left, 32, 81, 6, percent, lost, colors);
  }

  /**
   * Shows the scene without an immediate repaint and starts phase 2 on a 100 ms timer. End action
   * 1 means a key press stops the timer and fires event 102.
   */
  public final void begin()
  {
    MusicPlayer.play(8, 0, 1, false);
    GameEngine.switchScene(this, null, false);

    setPhase(2);
    GameEngine.startTimer(10, 1);
  }

  private static final void drawBoxOn(Graphics g, int style, int color, int x, int y, int w, int h)
  {
    fillRect(g, style, color, x, y, w, h);
  }

  private static final void drawImageOn(Graphics g, Image image, int x, int y, int anchor)
  {
    drawImage(g, image, x, y, anchor);
  }
}
