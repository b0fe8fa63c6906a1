package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One ranking or result entry: who (label), what it was for (count, level) and the score (order).
 */
public final class ListItem {
  /** ranking table: 0 campaign, 1 mission, 2 online */
  public byte kind;

  /** the campaign's number */
  public int count;

  /** the mission's id */
  public byte level;

  /** player's name */
  public String label;

  /** score */
  public int order;

  /** the battle figures of Player.summarize */
  public int slotD;
  public int slotE;
  public int slotF;
  public int slotG;
  public int extra;

  /** the battle result (Game.result): title, text and the winner's party icon */
  public String title;
  public String details;
  public Image icon;

  public ListItem() {
  }

  public ListItem(int kind) {
    // Stored as a byte, so only 0 to 127 survive unchanged.
    this.kind = (byte) kind;
  }

  public final Image getIcon() {
    return icon;
  }

  /**
   * What the score was for: the mission, in a campaign also the campaign.
   */
  public final String toLabel() {
    // kind 0 with count 2 and level 5 gives "C2 M5"; kind 1 gives only "M5".
    StringBuffer text = new StringBuffer();
    if (kind != 1) {
      text.append('C').append(count).append(' ');
    }
    return text.append('M').append(level).toString();
  }
}
