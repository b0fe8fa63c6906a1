/*
 * Loads a one-bit font from a stream as character codes, per-character column counts and column
 * bitmap bytes, renders every glyph once per color into scaled RGB images, and measures or draws
 * strings with them. The constructor builds a 256-entry case-folded lookup from character to glyph
 * index, then one image row per color, then a width table. setPage chooses the color row, and
 * selectGlyph hands its pick to drawChar and the constructor through the static currentGlyph.
 * drawAligned moves the start point for the anchor, then advances through drawChar.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	public final int charSpacing;
	private final int spaceWidth;
	private final int tabWidth;
	public final int lineHeight;
	private final Image[][] glyphs;
	private final int[] pageColors;
	private final int[] charWidths;
	private final int[] charLookup;
	private int currentPage;
	private static Image currentGlyph;

	public BitmapFont(InputStream stream, int spacing, int lineHeight,
			int spaceWidth, int tabWidth, int scale, int[] colors)
			throws IOException {
		int[] charCodes = Serializer.readIntArray(stream);
		byte[] charWidths = Serializer.readBytes(stream);
		byte[] bitmapData = Serializer.readBytes(stream);
		this.charSpacing = scale * spacing;
		this.spaceWidth = scale * spaceWidth;
		this.tabWidth = scale * tabWidth;
		this.lineHeight = scale * lineHeight;
		this.charLookup = new int[256];
		// Each code is stored under both its upper- and lower-case forms when these fall in
		// 1..255, and later codes overwrite earlier ones. Unmapped entries stay 0, so they resolve
		// to glyph 0.
		for (int i = 0; i < charCodes.length; i++) {
			char upperChar = Character.toUpperCase((char) charCodes[i]);
			if ((upperChar > 0) && (upperChar < 256)) {
				this.charLookup[upperChar] = i;
			}
			char lowerChar = Character.toLowerCase(upperChar);
			if ((lowerChar > 0) && (lowerChar < 256)) {
				this.charLookup[lowerChar] = i;
			}
		}
		this.glyphs = new Image[colors.length][charCodes.length];
		this.pageColors = colors;
		int dataOffset = 0;
		for (int colorIndex = 0; colorIndex < colors.length; colorIndex++) {
			int color = colors[colorIndex];
			// Set bits become fully opaque and clear bits stay 0, so createRGBImage with alpha
			// processing leaves them transparent.
			int opaqueColor = color | 0xFF000000;
			Image[] glyphRow = this.glyphs[colorIndex];
			// Every color re-reads the same bitmap from its start.
			dataOffset = 0;
			for (int charIndex = 0; charIndex < charCodes.length; charIndex++) {
				// This is the glyph's width in source columns. Each column is one byte, and bit y
				// gives row y. For example, with width 3, scale 2 and line height 7, the glyph is
				// 6x14 and uses the bytes at dataOffset..dataOffset+2.
				int charDataOffset = charWidths[charIndex];
				int glyphHeight = lineHeight * scale;
				int glyphWidth = charDataOffset * scale;
				int[] pixelData = new int[glyphWidth * glyphHeight];
				for (int x = 0; x < charDataOffset; x++) {
					for (int y = 0; y < lineHeight; y++) {
						fillBlock(pixelData, x, y, charDataOffset, scale,
								((bitmapData[(dataOffset + x)] >> y & 0x1) == 1
										? opaqueColor
										: 0));
					}
				}
				glyphRow[charIndex] = Image.createRGBImage(pixelData,
						glyphWidth, glyphHeight, true);
				dataOffset += charDataOffset;
			}
		}
		// currentPage is still 0 here, so the widths come from the first color's images and are
		// already scaled.
		this.charWidths = new int[256];
		for (int i = 0; i < 256; i++) {
			switch ((char) i) {
			case '\t':
				this.charWidths[i] = this.tabWidth;
				break;
			case ' ':
				this.charWidths[i] = this.spaceWidth;
				break;
			case '\n':
				this.charWidths[i] = 0;
				break;
			default:
				selectGlyph((char) i);
				this.charWidths[i] = (currentGlyph != null ? currentGlyph
						.getWidth() : 0);
			}
		}
	}

	/**
	 * Fills the scale-by-scale square for source pixel (xBlock, yBlock) in a row-major buffer
	 * whose rows are width*scale long. For example, scale 2, block (1,3) and width 3 write indices
	 * 38, 39, 44 and 45.
	 */
	private static final void fillBlock(int[] pixels, int xBlock, int yBlock,
			int width, int scale, int color) {
		int x = xBlock * scale;
		int y = yBlock * scale;
		int scaledWidth = width * scale;
		for (int py = 0; py < scale; py++) {
			for (int px = 0; px < scale; px++) {
				int dataOffset = x + px + (y + py) * scaledWidth;
				pixels[dataOffset] = color;
			}
		}
	}

	/**
	 * An unknown color falls back to page 0, so the result is never negative.
	 */
	private int findPage(int color) {
		int index = ArrayUtils.indexOfIntRange(color, this.pageColors, 0,
				this.pageColors.length);
		if (index < 0) {
			index = 0;
		}
		return index;
	}

	public final void setPage(int color) {
		this.currentPage = findPage(color);
	}

	/**
	 * The result goes into the static currentGlyph, shared by all instances. A character of 256 or
	 * above, or an empty color list, raises an index error, which is caught and leaves null.
	 */
	private void selectGlyph(char character) {
		try {
			if (this.currentPage > -1) {
				currentGlyph = this.glyphs[this.currentPage][this.charLookup[character]];
			} else {
				currentGlyph = null;
			}
		} catch (Exception e) {
			currentGlyph = null;
		}
	}

	/**
	 * Spacing follows each glyph except one at the last position, and spaces and tabs never get
	 * spacing. For example, "ab" measures width(a) + spacing + width(b).
	 */
	public final int measureWidth(String text, int beginIndex, int endIndex) {
		int width = 0;
		for (int i = beginIndex; i < endIndex; i++) {
			switch (text.charAt(i)) {
			case ' ':
				width += this.spaceWidth;
				break;
			case '\t':
				width += this.tabWidth;
				break;
			default:
				width += getCharWidth(text.charAt(i));
				if (i < endIndex - 1) {
					width += this.charSpacing;
				}
			}
		}
		return width;
	}

	/**
	 * Anchor values are sums of the MIDP Graphics constants. Any other anchor draws nothing and
	 * returns 0. The result drops one spacing because drawChar adds spacing after every glyph.
	 */
	public final int drawAligned(Graphics graphics, String text, int beginIndex,
			int endIndex, int x, int y, int anchor, boolean measureOnly) {
		switch (anchor) {
		case 33: // BOTTOM | HCENTER
			x -= measureWidth(text, beginIndex, endIndex) / 2;
			y -= this.lineHeight;
			break;
		case 17: // TOP | HCENTER
			x -= measureWidth(text, beginIndex, endIndex) / 2;
			break;
		case 24: // TOP | RIGHT
			x -= measureWidth(text, beginIndex, endIndex);
			break;
		case 20: // TOP | LEFT
			break;
		case 3: // VCENTER | HCENTER
			x -= measureWidth(text, beginIndex, endIndex) / 2;
			y -= this.lineHeight / 2;
			break;
		default:
			return 0;
		}
		int width = 0;
		for (int i = beginIndex; i < endIndex; i++) {
			int charWidth = drawChar(graphics, text.charAt(i), x, y, measureOnly);
			x += charWidth;
			width += charWidth;
		}
		return width - this.charSpacing;
	}

	/**
	 * Returns the advance for one character. Glyphs are drawn top-left at (x, y), and the advance
	 * is the glyph width plus spacing.
	 */
	private int drawChar(Graphics graphics, char character, int x, int y,
			boolean measureOnly) {
		switch (character) {
		case '\n':
		case '\r':
			return 0;
		case ' ':
			return this.spaceWidth;
		case '\t':
			return this.tabWidth;
		default:
			selectGlyph(character);
			if (currentGlyph != null) {
				if (!measureOnly) {
					graphics.drawImage(currentGlyph, x, y, 20);
				}
				return getCharWidth(character) + this.charSpacing;
			}
		}
		return 0;
	}

	public final int drawString(Graphics graphics, String text, int x, int y,
			int anchor) {
		return drawAligned(graphics, text, 0, text.length(), x, y, anchor,
				false);
	}

	/**
	 * Characters outside the table measure 0.
	 */
	public final int getCharWidth(char character) {
		return character < 256 ? this.charWidths[character] : 0;
	}
}
