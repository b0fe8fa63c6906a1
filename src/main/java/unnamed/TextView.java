/*
 * Wraps a string into lines that fit the widget's inner width and paints the lines that fall in
 * view from the current scroll offset. layoutText records where each line ends; paint walks those
 * indices. A "\t" inside a line splits it into a left part and a right-aligned part. Scrolling
 * comes from key events, from handleScroll's pixel steps, and from the starting position set by
 * setCrawl. updateLayout derives the content width and height and the number of visible lines from
 * attribute group 6.
 */
package unnamed;

import java.util.Vector;

public final class TextView extends Widget {
  /**
   * State 1 wraps lazily in layoutText; states 0 and 2 skip wrapping.
   */
  private int state = 1;
  private String text;
  /**
   * Entry i is the index of the last character of line i, inclusive; line i starts just after
   * entry i-1, or at 0.
   */
  private int[] lineEnds;

  public int visibleLines;

  private final int[] bounds = new int[4];

  /** Lines moved by a key press */
  public int scrollStep = 1;

  /** Whether the text may scroll on until it has left the view (the story) */
  private boolean crawl;

  public TextView(int id) {
    super(id);

    setRule(2, new int[] { 0 });
    setRule(1, new int[] { 2 });
  }

  public TextView(int id, ActionListener listener, int skin, String seedText) {
    this(id);
    setSkin(skin);
    setListener(listener);

    setText(seedText);
  }

  public final void setText(String value) {
    if (value != null) {
      // '&' is turned into a newline so a single string can carry line breaks.
      value = value.replace('&', '\n');
    }
    text = value;
    // Clearing the line ends forces layoutText to wrap the new text from scratch.
    lineEnds = null;

    if (value != null) {
      // Asks to move in direction 0 by the current offset, the move that canScroll allows back to
      // offset zero.
      scroll(0, getScrollOffset());

      layoutText(state);

      refresh();
    }
  }

  private void layoutText(int textState) {
    switch (textState) {
    case 2:
    case 0:
      return;
    case 1:
      if (lineEnds != null) {
        return;
      }

      int textLen = text.length();

      int maxWrapWidth = getAttr(0, 0);

      maxWrapWidth -= getAttr(6, 1);
      maxWrapWidth -= getAttr(6, 3);

      int charSpacing = getSpacing();

      Vector myLineEnds = new Vector(0, 1);

      // Pixels still free on the current line; each character and each gap between characters is
      // taken from it.
      int lastLineBreak = maxWrapWidth;
      int lastBreakIndex = -1;
      int lastSpaceIndex = -1;
      for (int textPos = 0; textPos < textLen; textPos++) {
        char textChar = text.charAt(textPos);
        switch (textChar) {
        // A carriage return takes no width and never ends a line.
        case 13:
          continue;
        case 10:
          myLineEnds.addElement(new Integer(textPos));

          lastBreakIndex = textPos;
          lastSpaceIndex = textPos;
          lastLineBreak = maxWrapWidth;
          continue;
        // A trailing backslash is ignored. One not followed by 't' falls through and counts as a
        // break point, like the punctuation below.
        case '\\':
          if (textPos == textLen - 1) {
            continue;
          }

          // a "\t" line is never wrapped: it runs up to the next newline
          if (text.charAt(textPos + 1) == 't')
          {
            while ((++textPos < textLen) && (text.charAt(textPos) != '\n'))
            {
            }
            lastSpaceIndex = (textPos - 1);

            lastBreakIndex = (textPos - 1);
            myLineEnds.addElement(new Integer(lastBreakIndex));

            lastLineBreak = maxWrapWidth;
            continue;
          }
        case '!':
        case '?':
        case '-':
        case '.':
        case ' ':
        case ',':
          lastBreakIndex = textPos;
        default:
          int charWidth = getCharWidth(textChar);

          // When a character does not fit, the line ends at the last break character. If there was
          // none since the line began, it ends mid-word. Example: width 20, 4-pixel characters and
          // 1-pixel spacing on "ab cd" leave 0 pixels after 'c', so 'd' does not fit and the line
          // ends at the space, index 2. A first character wider than the whole line stops layout,
          // leaving no lines.
          if (lastLineBreak - charWidth < 0) {
            if (textPos == 0) {
              return;
            }
            if (lastSpaceIndex == lastBreakIndex) {
              lastBreakIndex = (textPos - 1 > lastSpaceIndex) ? textPos - 1 : textPos;
            }
            myLineEnds.addElement(new Integer(lastBreakIndex));

            // The loop's increment resumes wrapping at the character after the break.
            textPos = lastBreakIndex;
            lastSpaceIndex = lastBreakIndex;
            lastLineBreak = maxWrapWidth;
          } else {
            lastLineBreak -= charWidth;
            if (lastLineBreak - charSpacing < 0) {
              if (lastSpaceIndex == lastBreakIndex) {
                lastBreakIndex = textPos;
              }
              myLineEnds.addElement(new Integer(lastBreakIndex));

              textPos = lastBreakIndex;
              lastSpaceIndex = lastBreakIndex;
              lastLineBreak = maxWrapWidth;
            } else {
              lastLineBreak -= charSpacing;
            }
          }
        }
      }

      int lines = myLineEnds.size();
      // Text after the last recorded end becomes a final line. For example, "hi" with no breaks
      // gives the single end index 1.
      if (((lines == 0) && (textLen > 0)) || 
        ((lines != 0) && 
        (((Integer)myLineEnds
        .lastElement()).intValue() < textLen - 1))) {
        myLineEnds.addElement(new Integer(textLen - 1));
      }

      lineEnds = new int[myLineEnds.size()];
      for (int i = 0; i < myLineEnds.size(); i++)
        lineEnds[i] = ((Integer)myLineEnds.elementAt(i)).intValue();
    }
  }

  public final void updateLayout() {
    if (isDirty(6)) {
      // The content width (6,8) is the widget width minus the side paddings. Without flag 1, the
      // content height (6,9) grows to fit every line at pitch (6,5). With flag 1, the height is
      // fixed and, for example, 90 pixels at a pitch of 15 shows 6 lines.
      setAttr(6, 8, getAttr(0, 0) - 
        getAttr(6, 1) - getAttr(6, 3));

      if (!hasFlag(1)) {
        setAttr(6, 9, getAttr(6, 5) * (getLineCount() - 1) + getAttr(6, 0) + getAttr(6, 2));

        visibleLines = getLineCount();
      } else {
        setAttr(6, 9, getAttr(0, 1) - getAttr(6, 0) - getAttr(6, 2));
        visibleLines = (getAttr(6, 9) / getAttr(6, 5));
      }

    }

    super.updateLayout();
  }

  public final boolean paint(int absX, int absY, int graphicsLayer) {
    int clipped = getFlags(1);
    switch (graphicsLayer) { case 0:
      if (getScrollOffset() >= getLineCount()) {
        return true;
      }
      int clipX = absX + getAttr(6, 3);
      int clipY = absY + getAttr(6, 0);

      if (clipped != 0) {
        Widget.saveClip(clipX, clipY, 
          getAttr(6, 8), getAttr(6, 9), bounds);
      }

      // Row 1 of the position holds a pixel shift, so lines can slide smoothly between whole-line
      // scroll steps.
      int lineX = clipX - getPosition(1, 0);
      int lineY = clipY - getPosition(1, 1);
      switch (state) {
      case 0:
        layoutText(1);
      case 1:
        boolean scrollUp = (clipped & 0x4) != 0;
        // Flag bit 0x4 draws one extra line so a partly scrolled-in line still shows.
        int extraLines = scrollUp ? 1 : 0;

        // Holds the end index of the line before the first visible one, or -1 at the top so
        // drawing starts at character 0.
        int item = getScrollOffset() < 1 ? -1 : lineEnds[(getScrollOffset() - 1)];
        setColor(Widget.graphics, getAttr(0, 4));

        for (int i = getScrollOffset(); i < Math.min(getLineCount(), 
          visibleLines + extraLines + getScrollOffset()); 
          i++)
        {
          // A negative offset, set by setCrawl, leaves empty rows above the text while lineY still
          // advances.
          if (i > -1) {
            // text after "\t" is drawn right-aligned at the end of the line
            int lastIndent = text.indexOf("\\t", item + 1);
            // The split applies only when "\t" starts within this line. The left part stops before
            // the backslash, and the right part starts after both characters and is drawn against
            // the content's right edge.
            if (lastIndent > -1 && lastIndent < lineEnds[i] + 1) {
              drawText(Widget.graphics, text, item + 1, lastIndent, lineX, lineY, 20);

              drawText(Widget.graphics, text, lastIndent + 2, lineEnds[i] + 1, lineX + 
                getAttr(6, 8), lineY, 24);
            }
            else
            {
              drawText(Widget.graphics, text, item + 1, lineEnds[i] + 1, lineX, lineY, 20);
            }item = lineEnds[i];
          }

          lineX += getAttr(6, 4);
          lineY += getAttr(6, 5);
        }

      }

      if (clipped != 0) {
        Widget.restoreClip(bounds, null);
      }
      return true;
    }

    return super.paint(absX, absY, graphicsLayer);
  }

  public final boolean canScroll(int focusMoveCode, int positionRequested) {
    switch (focusMoveCode) { case 0:
      if (getScrollOffset() - positionRequested >= 0) {
        return true;
      }
      break;
    case 2:
      // Down is allowed while lines remain below the view. For example, offset 3, a step of 1, 5
      // visible lines and 10 lines give 3 - 1 + 1 + 5 = 8 < 10. With crawl on, it goes on until
      // the offset passes the line count by one.
      if (getScrollOffset() - 1 + positionRequested + 
        visibleLines < getLineCount()) {
        return true;
      }
      if (crawl && getScrollOffset() + positionRequested <= getLineCount() + 1) {
        return true;
      }

      break;
    }
    return super.canScroll(focusMoveCode, positionRequested);
  }

  public final boolean handleEvent(Widget sender, int event, Object args) {
    if (event == 103) {
      int keyData = ((Integer)args).intValue();
      switch (keyData) {
      case 2:
        // Key data 2 and 1 move in directions 0 and 2 by scrollStep. When the move is refused,
        // event 300 is fired instead.
        if (!scroll(0, scrollStep)) {
          fireEvent(300, null);
        }
        return true;
      case 1:
        if (!scroll(2, scrollStep)) {
          fireEvent(300, null);
        }
        return true;

      }
    }

    return super.handleEvent(sender, event, args);
  }

  public final boolean handleScroll(int scrollDirection, int distance) {
    if (scrollDirection == 2) {
      // Pixel distance builds up in the pixel row. Once it reaches one line pitch, the text
      // scrolls one line and the pixel shift goes back to 0. It returns false when that line step
      // is refused.
      cells[1][1] += distance;

      if (cells[1][1] >= getAttr(6, 5)) {
        if (!scroll(2, 1)) {
          return false;
        }
        setPosition(1, 1, 0);
      }
      return true;
    }
    return false;
  }

  /**
   * The story: the text starts `below` lines below the top of the view and may scroll (crawl 1) until it has left it.
   */
  public final void setCrawl(int crawl, int below) {
    this.crawl = crawl == 1;
    // The scroll offset is the negated value of this cell, so below = 3 starts at offset -3 with
    // three empty rows above the text.
    cells[0][1] = below;
  }

  /** Sets a value of the content position: cells[row][index] (row 0 in steps, 1 in pixels) */
  public final void setPosition(int row, int index, int value) {
    cells[row][index] = value;
  }

  public final int getScrollOffset() {
    return -1 * getPosition(0, 1);
  }

  public final int getLineCount() {
    if (lineEnds == null) {
      return 0;
    }
    return lineEnds.length;
  }

  public final void reset() {
    setText(null);

    super.reset();
  }
}
