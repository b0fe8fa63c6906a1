package unnamed;

/**
 * Multi-tap text entry. Digit keys cycle through the letters of GameEngine.keypadLetters, and the
 * control keys delete, confirm or cancel.
 */
public final class TextInput extends Widget {

	private final StringBuffer text;
	/**
	 * Time in milliseconds of the last key press.
	 * 
	 * 0: the last press is forgotten.
	 */
	private long lastKeyTime = 0;

	/**
	 * Maximal length of text.
	 */
	public int maxLength = 6;

	public int minLength = 6;

	private int lastKey;

	/**
	 * Index of the currently selected character in 'GameEngine#keypadLetters' for the last key.
	 */
	private int cycleIndex = 0;
	
	// --- Constructors ---

	/**
	 * Create a new TextInput.
	 * 
	 * @param id
	 * @param parent
	 * @param style
	 * @param label initial text
	 */
	public TextInput(int id, ActionListener parent, int style, String label) {
		super(id, parent, style);
		text = new StringBuffer();
		setText(label);
		keyCodes = new int[] { 1 };
	}
	
	// --- Public Methods ---

	/**
	 * Set the text.
	 * 
	 * @param text
	 */
	private void setText(String text) {
		clearText();
		if (text != null)
			this.text.append(text);
	}

	/**
	 * See Widget
	 */
	public final boolean paint(int x, int y, int layer) {
		super.paint(x, y, 1);
		drawText(getText(), x + getAttr(6, 3), y
				+ getAttr(6, 0), 20,
				getAttr(0, 4));
		return false;
	}

	// --- Private Methods ---

	/**
	 * Clear the text.
	 */
	private void clearText() {
		text.setLength(0);
		invalidate();
	}

	/**
	 * See Widget
	 */
	public final boolean keyPressed(int keyCode, int gameKey) {
		// a quick repeat of the same key cycles through its letters
		final long now = System.currentTimeMillis();
		// Counts as a repeat only when it is the same key within 900 ms of the last press. For
		// example, key 2 pressed twice within 0.9 s gives the second letter of that key instead of
		// a new character.
		boolean replaces = lastKey == keyCode
				&& now - 900L < lastKeyTime;
		lastKeyTime = now;
		lastKey = keyCode;
		if (!Widget.isDigitKey(keyCode)) {
			// handle control keys
			switch (gameKey) {
			// Game keys 3 and 11 delete the last character. Nothing happens when the text is
			// empty.
			case 3:
			case 11:
				// delete
				if (text.length() > 0) {
					text.deleteCharAt(text.length() - 1);
					invalidate();
				}
				break;

			case 5:
				// Fires 14200 when the length is within the limits, otherwise 14201. Both carry
				// the current text.
				if (isValid()) {
					fireEvent(14200, text.toString());
				} else {
					fireEvent(14201, text.toString());
				}
				break;

			case 8:
				fireEvent(14202, null);
				break;

			default:
				// forget the last press
				lastKeyTime = 0;

				// Returns false so that the key can be handled elsewhere.
				return false;
			}
			return true;
		} 
		
		
		// get char
		int dig = GameEngine.keyToDigit(keyCode);
		
		if (replaces) {
			// increment char index
			if (++cycleIndex >= GameEngine.keypadLetters[dig].length) {
				cycleIndex = 0;
			}
		} else {
			// reset cycle
			cycleIndex = 0;
		}
		final char c = GameEngine.keypadLetters[dig][cycleIndex];
		if (replaces) {
			// Only reached after the same key appended or replaced a character less than 900 ms
			// ago, so the text holds at least one character.
			text.setCharAt(text.length() - 1, c);
		} else {
			// Limit to maximal length of text
			if (this.text.length() >= this.maxLength) {
				// Refusing a character at the limit also forgets the press, so the next press of
				// that key cannot replace a character.
				lastKeyTime = 0;
				return false;
			}
			text.append(c);
			fireEvent(142403, null);
		}
		invalidate();
		return true;
	}

	public final boolean isValid() {
		// Valid when minLength <= length <= maxLength. Both default to 6, which needs exactly 6
		// characters.
		if ((this.text != null) && (this.text.length() <= this.maxLength)
				&& (this.text.length() >= this.minLength)) {
			return true;
		}
		return false;
	}

	public final String getText() {
		return text.toString();
	}

} // end of TextInput
