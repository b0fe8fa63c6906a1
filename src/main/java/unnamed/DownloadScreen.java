/*
 * Shows the state and progress of a download and closes on a key once it has ended. Type-80
 * messages carry a state code that picks the status text, type-81 messages carry the progress
 * value, and each one triggers a repaint that draws both as a status bar. In the ended states 10,
 * 11 and 13 any key clears ResourceFetcher.current and fires event 100; before that, game key 8
 * asks the fetcher to enter state 10.
 */
package unnamed;

public final class DownloadScreen extends Widget {

	public String statusText;
	
	private static ResourceFetcher client;

	/**
	 * Static, so every instance shares it; it is reset to 0 on state 1 and replaced by each
	 * type-81 message.
	 */
	private static int progress;

	private int stateCode;

	// --- Constructors ---
	
	public DownloadScreen(ActionListener parent) {
		super(6, parent, 68);
		keyCodes = new int[] { 1, 2, 3, 0 };
		statusText = "";
	}

	// --- Public Methods ---

	public final boolean handleMessage(Widget sender, int type, Object data) {
		switch (type) {
		case 80:
			// The data must be an Integer here; any other type throws ClassCastException.
			stateCode = (Integer) data;
			client = ResourceFetcher.current;
			switch (stateCode) {
			case 0:
				statusText = "";
				break;
			case 1:
				statusText = "Connecting...";
				progress = 0;
				break;
			case 2:
				statusText = "Getting data...";
				break;
			case 10: // Download canceled.
				statusText = "Download canceled.";
				break;
			case 11: // Connection error.
				statusText = "Connection error.";
				break;
			case 12: // Downloading
				statusText = "Receiving...";
				break;
			case 13:
				statusText = "Done.";
				break;
			default:
				statusText = "unknown state!?!?";
				break;
			}
			invalidate();
			GameEngine.redraw(false);
			return true;
		case 81: // Progress
			progress = ((Integer) data).intValue();
			invalidate();
			GameEngine.redraw(false);
			return true;
		}
		return super.handleMessage(sender, type, data);
	}

	// --- Private Methods ---

	/**
	 * @see Widget
	 */
	public final boolean keyPressed(int keyCode, int gameKey) {
		switch (stateCode) {
		case 10:
		case 11:
		case 13:
			// Complete.
			id = 20;
			ResourceFetcher.current = null;
			fireEvent(100, null);
			return true;
		}
		switch (gameKey) {
		case 8:
			client.setState(10, true); // Cancel
			return true;
		}
		return true;
	}

	/**
	 * @see Widget
	 * @param x
	 * @param y
	 * @param layer
	 */
	public final boolean paint(int x, int y, int layer) {
		super.paint(x, y, layer);
		switch (layer) {
		case 0:
			drawStatus(statusText,
					x + 6, y + 16, 156, progress, 0x42B442,
					0xffffff, 0xffffff, 10);
			break;
		}
		return true;
	}

	public final void complete() {
		// State 10 is left as it is, so the canceled text stays; any other state becomes 13, where
		// the next key closes the screen.
		if (stateCode == 10) return; // canceled stays shown
		stateCode = 13;
		showPrompt();
	}

	public final void showPrompt() {
		statusText = "Press key.";
		invalidate();
	}

} // end of DownloadScreen
