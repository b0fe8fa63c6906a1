/*
 * Holds the fixed English texts of the program as static tables: ability names indexed by ability
 * number, menu tables and dialog tables. Each menu or dialog is an array of two-element rows. Row
 * 0 is the heading and the later rows are the entries or buttons, so entry n sits at index n, as
 * the trailing ID comments mark.
 */
package unnamed;

/**
 * Container of application strings.
 */
public final class Labels {

	/**
	 * The index is the ability number, from 0 for none to 19. Entry 2 holds null instead of a
	 * name, so a lookup at that index gives null, and any number above 19 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[] abilityNames = new String[] {
		/*  0 */"none",
		/*  1 */"Automatic fire",
		/*  2 */null,
		/*  3 */"Healing",
		/*  4 */"Air strike",
		/*  5 */"Paralysis",
		/*  6 */"Bullseye",
		/*  7 */"Overcharge",
		/*  8 */"Invisibility",
		/*  9 */"Earthquake",
		/* 10 */"Super armor",
		/* 11 */"Absorption",
		/* 12 */"Shield",
		/* 13 */"Half energy",
		/* 14 */"Replace pilot",
		/* 15 */"Reload",
		/* 16 */"Hover",
		/* 17 */"Full range",
		/* 18 */"Stun grenade",
		/* 19 */"Armor pierce"
	};

	/**
	 * Declared as Object, so a caller needs a cast or toString() to use it as a String.
	 */
	public static final Object withMarker = 
				"with *";
	
	/**
	 * Seven menus in fixed order, each row pairing a label with an optional help line. Only the
	 * settings menu at index 5 gives help lines, one for each entry from row 1 to row 9. Menu 4
	 * has an empty heading, while the other headings repeat an entry name from menu 0 or menu 1,
	 * such as Play at row 1 of menu 0 and row 0 of menu 1.
	 */
	private static final String[][][] MISSION = new String[][][] {
			new String[][] {
					new String[]{ "Main menu", null }, // (ID0)
					new String[]{ "Play", null }, // (ID1)
					new String[]{ "Settings", null }, // (ID2)
					new String[]{ "Repair shop", null }, // (ID3)
					new String[]{ "Online", null }, // (ID4)
					new String[]{ "Info", null }, // (ID5)
					new String[]{ "Exit", null } // (ID6)
			},
			new String[][] {
					new String[]{ "Play", null }, // (ID0)
					new String[]{ "Campaign", null }, // (ID1)
					new String[]{ "Continue game", null }, // (ID2)
					new String[]{ "Single mission", null }, // (ID3)
					new String[]{ "Multiplayer", null }, // (ID4)
					new String[]{ "Load game", null }, // (ID5)
					new String[]{ "Back", null } // (ID6)
			},
			new String[][] {
					new String[]{ "Load game", null }, // (ID0)
					new String[]{ "Slot 1", null }, // (ID1)
					new String[]{ "Slot 2", null }, // (ID2)
					new String[]{ "Slot 3", null }, // (ID3)
					new String[]{ "Back", null } // (ID4)
			},
			new String[][] {
					new String[]{ "Help/About", null }, // (ID0)
					new String[]{ "Help", null }, // (ID1)
					new String[]{ "Ranking list", null }, // (ID2)
					new String[]{ "About", null }, // (ID3)
					new String[]{ "Back", null } // (ID4)
			},
			new String[][] {
					new String[]{ "", null }, // (ID0)
					new String[]{ "Finish turn", null }, // (ID1)
					new String[]{ "Unit data", null }, // (ID2)
					new String[]{ "Save game", null }, // (ID3)
					new String[]{ "Cancel game", null }, // (ID4)
					new String[]{ "Close window", null }, // (ID5)
			},
			new String[][] {
					new String[]{ "Settings", null }, // (ID0)
					new String[]{ "Game help", "Displays help texts during the game." }, // (ID1)
					new String[]{ "Music", "Enables music." }, // (ID2)
					new String[]{ "Sound effects", "Enables sound effects." }, // (ID3)
					new String[]{ "Animation", "Displays animation." }, // (ID4)
					new String[]{ "Story", "Displays background story when starting the game." }, // (ID5)
					new String[]{ "Vibration", "Enables vibration." }, // (ID6)
					new String[]{ "Light", "Enables backlight." }, // (ID7)
					new String[]{ "Autosave", "Automatic save when starting round." }, // (ID8)
					new String[]{ "Back", "Go back to the main menu." }, // (ID9)
			},
			new String[][] {
					new String[]{ "Mission preparation", null }, // (ID0)
					new String[]{ "Briefing", null }, // (ID1)
					new String[]{ "Arsenal", null }, // (ID2)
					new String[]{ "Start", null }, // (ID3)
					new String[]{ "Quit", null } // (ID4)
			},
	};

	/**
	 * Row 0 of each dialog pairs the title with the message text, and each later row is a button
	 * label with null beside it. Dialog 6 differs because its row 1 is a sentence rather than a
	 * button label. The Won. dialog carries an empty message rather than null. Dialogs 1 and 3
	 * share the same title and message, but dialog 3 adds a Restart button as ID3.
	 */
	private static final String[][][] DIALOGS = new String[][][] {
			new String[][] {
					new String[]{ "Quit game?", "Do you really want to quit Armored Forces?" }, // (0)
					new String[]{ "Yes", null }, // (ID1)
					new String[]{ "No", null } // (ID2)
			},
			new String[][] {
					new String[]{ "Abort battle?", "Do you really want to abort the battle?" }, // (0)
					new String[]{ "Yes", null }, // (ID1)
					new String[]{ "No", null } // (ID2)
			},
			new String[][] { 
					new String[]{ "Start game?", "Do you want to start the game?" }, // (ID0)
					 new String[]{ "Yes", null }, // (ID1)
					 new String[]{ "No", null } // (ID2)
			},
			
			new String[][] {
					new String[]{ "Abort battle?", "Do you really want to abort the battle?" }, // (0)
					new String[]{ "Yes", null }, // (ID1)
					new String[]{ "No", null }, // (ID2)
					new String[]{ "Restart", null } // (ID3)
			},

			new String[][] {
					new String[]{ "Lost", "You lost this battle. Try again?" }, // (0)
					new String[]{ "Yes", null }, // (ID1)
					new String[]{ "No", null } // (ID2)
			},

			new String[][] {
					new String[]{ "News update", "Would you like to update now?" }, // (0)
					new String[]{ "Yes", null }, // (ID1)
					new String[]{ "No", null } // (ID2)
			},
			new String[][] {
					new String[]{ "News update", null }, // (0)
					new String[]{ "Armored Forces News is being updated.", null } // (ID1)
			},

			new String[][] {
					new String[]{ "Won.", "" }, // (0)
					new String[]{ "Restart", null }, // (ID1)
					new String[]{ "Next mission", null }, // (ID2)
					new String[]{ "Exit", null }, // (ID3)
			},
			
			new String[][] {
					new String[]{ "Download successful", null }, // (0)
					new String[]{ "Next", null }, // (ID1)
			},
			
			new String[][] {
					new String[]{ "Not ready", "You must select at least one unit." }, // (0)
					new String[]{ "Quit", null }, // (ID1)
			},
			
			new String[][] {
					new String[]{ "Error", "Download error" }, // (0)
					new String[]{ "Back", null }, // (ID1)
			},
			
			new String[][] {
					new String[]{ "Overwrite game", "Do you really want to overwrite the game?" }, // (0)
					new String[]{ "Yes", null }, // (ID1)
					new String[]{ "No", null } // (ID2)
			},
			new String[][] {
					new String[]{ "Game saved.", "The game was saved successfully." }, // (0)
					new String[]{ "Next", null }, // (ID1)
			},
			new String[][] {
					new String[]{ "Error while saving game.", "The game could not be saved." }, // (0)
					new String[]{ "Next", null }, // (ID1)
			},
			new String[][] {
					new String[]{ "Not for sale!", "This unit is fixed and cannot be sold." }, // (0)
					new String[]{ "Next", null }, // (ID1)
			},
			new String[][] {
					new String[]{ "Not for sale!", "This weapon is fixed and cannot be sold." }, // (0)
					new String[]{ "Next", null }, // (ID1)
			},
			new String[][] {
					new String[]{ "NO WEAPON!", "The unit does not have any weapons!" }, // (0)
					new String[]{ "Next", null }, // (ID1)
			},
			new String[][] {
					new String[]{ "Sound", "Would you like to play with or without sound?" }, // (0)
					new String[]{ "With sound", null }, // (ID1)
					new String[]{ "Without sound", null }, // (ID2)
			},
			new String[][] {
					new String[]{ "NO UNIT", "You need at least one unit to play." }, // (0)
					new String[]{ "Next", null }, // (ID1)
			},
	};
}
