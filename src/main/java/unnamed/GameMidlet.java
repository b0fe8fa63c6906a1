/*
 * Boots the game and holds the progress that gets saved. isReady runs the startup sequence in a
 * fixed order, reporting progress through setText. It opens the resource archive, then loads the
 * font, layouts, dialogs, menus, key map, songs, object-loader config, tile spec and saved
 * settings, and finally shows either a story screen or menu 0. Static factory methods build
 * screens, panels and menus from the loaded text tables, so they assume isReady has already filled
 * those tables. loadAll reads best scores, campaign progress, flags, texts, unlocks and the
 * DataLoader cache in one fixed order, and saveAll writes them back in that same order to the "af"
 * record store. createRecord and fixStrings let DataLoader build typed records by tag and share
 * label strings among them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends GameEngine
implements ActionListener, Runnable
{

    /**
     * Three-level string tables read from /menus.dat and /dialogs.dat in isReady; createPanel
     * indexes dialogs by panel id, so both stay null until startup has run.
     */
    public static String[][][] menus;
    public static String[][][] dialogs;

    /**
     * Two slots that isReady fills with the same font; before that, getFont returns null.
     */
    private static BitmapFont[] fonts;
    public static MenuScreen gameState;
    /**
     * Indexed [campaign id][position of a level within that campaign's payload]; updateBestScore
     * keeps the highest order value seen per slot.
     */
    public static int[][] bestScores;
    /**
     * Progress counter per campaign id, advanced one step at a time by unlockFlag.
     */
    public static int[] campaignProgress;
    /**
     * Kept sorted by insertSortedByte so each unlock id appears once.
     */
    public static byte[] unlocks;

    public static Image waitIcon;
    /**
     * Created lazily at the 176x208 screen size on the first render that needs a capture.
     */
    private static Image backBuffer;
    
    public static final BitmapFont getFont(int type)
    {
        return fonts[type];
    }
    
    /**
     * Parses the text at index labelOffset + 1 together with the offset itself; for example,
     * labelOffset 3 parses getText(4).
     */
    public static final ItemTable createForm(byte labelOffset)
    {
        ItemTable items;
        (items = new ItemTable()).parse(labelOffset, getText(1 + labelOffset));

        return items;
    }
    
    public static final Image getPartyIcon(byte id)
    {
        // For example, id 3 loads "/icons/party3.png" from the resource cache.
        return ResourceCache.getImage((new StringBuffer()).append("/icons/party").append(id).append(".png").toString());
    }
    
    private static MenuScreen getGameState()
    {
        return gameState;
    }
    
    public static final void loadScores(int slot)
    {
        // The key is "sg" plus the slot, so slot 2 reads store "sg2"; when that store is missing,
        // loadRecord returns null and that null is handed to Game.loadBytes.
        byte[] bytes = RecordStoreManager.loadRecord(scoreKey(slot));
        Game.loadBytes(bytes);
    }
    
    /**
     * Type 1 builds the credits text view, type 21 builds a three-tab help form, and types 25, 52,
     * 53 and 54 build selection menus; any other type throws. Resource block 2 is loaded before
     * the text for types 1 and 21 is read.
     */
    public static final Widget createScreen(int type, ActionListener listener)
    {
        TextView screen;
        switch(type)
        {
        case 1:
            ResourceCache.loadBlock(2);
            (screen = new TextView(1)).setSkin(32);
            screen.setText(ResourceCache.getString("/text/about", false, false));
            screen.title = "Credits";
            screen.addChild(new SoftKeyBar(3, null, "Back"));
            screen.setListener(listener);
            return screen;

        case 21:
            ResourceCache.loadBlock(2);
            OptionGroup form;
            (form = new OptionGroup(21, listener, 57, 3)).setLabel(0, "The game");
            TextView help;
            form.setItem(0, help = new TextView(-1, form, 55, ResourceCache.getString("/text/gamePlay", false, false)), false);
            form.setLabel(1, "Glossary");
            help = new TextView(-1, form, 55, ResourceCache.getString("/text/glossary", false, false));
            form.setItem(1, help, false);
            ImageView image = new ImageView(-1, 56, ResourceCache.loadImage("/interface/controls.png", false, false));
            // The controls image and the form both report to the form itself; the outer listener
            // only reaches the form through its constructor.
            image.setListener(form);
            form.setLabel(2, "Keys");
            form.setItem(2, image, false);
            form.addChild(new SoftKeyBar(3, null, "Back"));
            form.setListener(form);
            // Opens on the first tab, "The game".
            form.select(0);
            return form;

        case 25:
        case 52:
        case 53:
        case 54:
            return createSelectionMenu(type, listener);
        }
        throw new RuntimeException((new StringBuffer()).append("invalid componentID ").append(type).toString());
    }
    
    /**
     * Builds a CodeEntryScreen with fixed colours, offsets and skins; digits becomes the code
     * field's minimum length and maxValue its maximum length.
     */
    public static final CodeEntryScreen createProgressBar(int id, ActionListener source, int digits, int maxValue)
    {
        CodeEntryScreen bar;
        bar = new CodeEntryScreen(id, source, 61, null);
        
        bar.frameColor = 0x424242;
        bar.offset = (new int[] {
            4, 24
        });
        bar.size = (new int[] {
            167, 0
        });
        
        bar.buttonColors = (new int[] {
            0x424242, 0xffffff, 0x42b442
        });
        
        bar.actionButton.setSkin(64);
        bar.actionButton.backItem.setSkin(65);
        bar.actionButton.backItem.style = 3;
        
        bar.codeField.setSkin(66);
        bar.codeField.minLength = digits;
        bar.codeField.maxLength = maxValue;
        
        bar.backLabel.setSkin(62);
        bar.backLabel.width = 20;
        bar.hintLabel.setSkin(63);
        bar.hintLabel.width = 20;
        
        return bar;
    }
    
    /**
     * Type 1 gives an InfoPanel and every other type a ChoicePanel, filled from dialogs[id]. With
     * a null listener the panel is left unattached, as in isReady, which reads the chosen value
     * straight from the returned panel.
     */
    public static final MenuList createPanel(int type, int id, ActionListener listener)
    {
        MenuList list;
        switch(type)
        {
        case 1:
            list = new InfoPanel(30);
            break;

        default:
            list = new ChoicePanel(107, 59, 60);
            break;
        }
        list.setup(id, dialogs[id]);
        if(listener != null)
        {
            list.setListener(listener);
        }
        return list;
    }
    
    private static final BrowserView createSelectionMenu(int type, ActionListener source)
    {
        BrowserView menu;
        (menu = new BrowserView(type, source, 38, 39, 41, 40)).addChild(new SoftKeyBar(3, "Selection", "Back"));
        menu.openCategory(type);
        menu.build();
        menu.setListener(source);
        return menu;
    }
    
    public static final String[][] createDefaultTable()
    {
        // Four rows: column 0 holds texts 4 to 7 and column 1 stays null.
        String[][] options;
        options = new String[4][2];
        for(int i = 0; i < 4; i++)
        {
            options[i][0] = getText(4 + i);
            options[i][1] = null;
        }

        return options;
    }
    
    public static void showScreen(int id, Widget pauser)
    {
        // Song 2 starts before gameState creates the scene for the given id; pauser is passed
        // through to switchScene.
        MusicPlayer.play(2, 0, -1, false);
        switchScene(getGameState().createScene(id), pauser, true);
    }
    
    public static final void showStory(Image icon, String text, ActionListener listener, int songID)
    {
        // Plays songID, shows the story text over the icon, then starts engine timer 6.
        MusicPlayer.play(songID, 0, 1, false);
        setScene(new MessageScreen(listener, icon, text));
        GameEngine.startTimer(6, 1);
    }
    
    public GameMidlet(MIDlet midlet)
    {
        super(midlet);
        // These placeholder arrays are replaced by the stored ones when loadAll runs during
        // startup.
        flags = new boolean[8];
        fonts = new BitmapFont[2];
        texts = new String[8];
    }
    
    /**
     * Events 1, 2 and 3 pause, resume or stop the music before the engine handles them. Events 4
     * and 60 are consumed. Event 100 from widget 40 unloads block 9 and opens menu 0. Anything
     * else returns false.
     */
    public final boolean handleEvent(Widget source, int eventID, Object param)
    {
        switch(eventID)
        {
        case 1:
            MusicPlayer.pause();
            return super.handleEvent(source, eventID, param);

        case 2:
            MusicPlayer.resume();
            return super.handleEvent(source, eventID, param);

        case 3:
            MusicPlayer.stop();
            return super.handleEvent(source, eventID, param);

        case 4:
            return true;
            
        case 60:
        	return true;

        case 100:
            switch(source.id)
            {
            case 40:
                ResourceCache.unloadBlock(9, true);
                showScreen(0, null);
                return true;
            }
            break;
        }
        return false;
    }
    
    /**
     * Each step depends on earlier ones: the font must exist before the loading screen is set up,
     * and the settings must be loaded before the sound flags are applied. Any exception goes to
     * handleError(1, e), and the method returns true either way.
     */
    public final boolean isReady()
    {
        ResourceCache.open("lbxgamers062", 12);
        Widget.setItemSize(0, 6, 6);
        Widget.setItemSize(1, 4, 4);
        Widget.setItemSize(2, 6, 10);
        Widget.setItemSize(3, 4, 4);
        Widget.setItemSize(4, 3, 3);
        Widget.setItemSize(5, 12, 12);
        Widget.setItemSize(6, 8, 10);
        Widget.setItemSize(7, 18, 18);
        Widget.setItemSize(8, 24, 24);
        Widget.setItemSize(9, 5, 5);
        Widget.setItemSize(10, 5, 5);
        try
        {
            Widget.actionListener = this;
            LoadingScreen screen = (LoadingScreen) (listener = new LoadingScreen());
            switchScene(screen, null, true);
            // With a count of 0, the store tables start empty; the real six stores are opened once
            // the settings record has been checked.
            RecordStoreManager.openStores(0, false);

            setText("loading splash package", 5);
            ResourceCache.loadBlock(8);
            int colors[];
            colors = (new int[] {
                0xffffff, 0x42b442, 0x838383, 0xcc0000
            });
            setText("loading font", 10);
            byte data[] = ResourceCache.readBytes("/font.dat", true, false);
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            BitmapFont font = new BitmapFont(in, 1, 8, 3, 16, 1, colors);
            // Both font slots share one font object.
            fonts[0] = fonts[1] = font;
            menu = fonts[0];

            setText("loading ui", 20);
            labels = Serializer.readStringArray(ResourceCache.openStream("/layouts.dat", true, false));
            screen.setup(getLabel(50), getFont(0), ResourceCache.getImage("/interface/logoSplash.png"), ResourceCache.getImage("/interface/lbx_games.png"));
            gameState = new MenuScreen(getLabel(12));
            dialogs = Serializer.readStringCube(ResourceCache.openStream("/dialogs.dat", true, false));
            menus = Serializer.readStringCube(ResourceCache.openStream("/menus.dat", true, false));
            keyTable = Serializer.readIntMatrix(ResourceCache.openStream("/keymap.dat", true, false));
            MusicPlayer.setup("audio/midi", Serializer.readIntMatrix(new ByteArrayInputStream(ResourceCache.readBytes("/songs.dat", true, false))), 5);

            setText("loading icons", 25);
            ResourceCache.preloadBlock(0);
            Widget.arrowIcons = new Image[] {
                ResourceCache.getImage("/icons/arrowUpActive.png"), ResourceCache.getImage("/icons/arrowRightActive.png"), ResourceCache.getImage("/icons/arrowDownActive.png"), ResourceCache.getImage("/icons/arrowLeftActive.png")
            };

            waitIcon = ResourceCache.getImage("/icons/wait.png");
            setText("object provider", 30);
            DataLoader.init(this, ResourceCache.openStream("/op.conf", true, false));
            setText("database", 40);
            // A missing "af" store marks a first run; passing that as reset makes openStores
            // delete stores a0 to a5 before reopening them.
            boolean newGame = !RecordStoreManager.storeExists("af");
            RecordStoreManager.openStores(6, newGame);
            ByteArrayInputStream _in;
            if(newGame)
            {
                setText("loading default settings", 0);
                _in = ResourceCache.openStream("/defaults.dat", true, false);
            } else
            {
                setText("loading settings", 2);
                _in = new ByteArrayInputStream(RecordStoreManager.loadRecord("af"));
            }
            // Reads defaults or saved settings in the same field order that saveAll writes.
            loadAll(_in);
            for(int i = 0; i < 8; i++)
            {
                // Of these, only option 1 does more than store the flag: it loads or unloads the
                // music block.
                setSoundEnabled(i, flags[i]);
            }

            setText("loading game spec", 2);
            _in = ResourceCache.openStream("/tile.conf", true, false);
            // Three tables come back to back from one stream, so the order of reads must match the
            // file.
            TileMap.tileImageOffsets = Serializer.readIntMatrix(_in);
            TileMap.tileProperties = Serializer.readIntMatrix(_in);
            TileMap.minimapColors = Serializer.readIntArray(_in);

            if(newGame)
            {
                // first-run dialog: the first choice turns sound on
                boolean soundOn = ((Integer)createPanel(0, 17, null).getSelectedValue()).intValue() == 0;
                setSoundEnabled(1, soundOn);
                setSoundEnabled(2, soundOn);
                // Writing "af" here means later starts load the saved settings instead of the
                // defaults.
                saveAll(null);
            }

            ResourceCache.unloadBlock(8, true);

            setText("done", 100);
            // Stage 7 makes LoadingScreen paint the PRESS KEY prompt.
            screen.stage = 7;
            redraw(true);
            pause();
            // From phase 1 on, enabling music in setSoundEnabled also starts song 2.
            phase = 1;
            listener = null;
            // Flag 4 sends startup to the story screen; otherwise menu 0 opens directly.
            if(getFlag(4))
            {
                ResourceCache.loadBlock(9);
                showStory(ResourceCache.loadImage("/interface/storyBG.png", false, false), new String(ResourceCache.readBytes("/text/afStory", false, false)), this, 1);
                ResourceCache.unloadBlock(9, false);
            } else
            {
                showScreen(0, null);
            }
        } catch(Exception e)
        {
            handleError(1, e);
        }
        return true;
    }
    
    public static final void setSaveName(int type, String name)
    {
        texts[type] = name;
    }
    
    /**
     * Only option 1 has side effects. Turning it on loads music block 5, and starts song 2 only
     * once phase is 1. Turning it off stops the music and unloads the block.
     */
    public static final void setSoundEnabled(int option, boolean state)
    {
        flags[option] = state;
        switch(option)
        {
        case 1:
            MusicPlayer.enabled = state;
            if(state)
            {
                setText("loading music", 50);
                showMessage("loading music");
                ResourceCache.loadBlock(5);
                showDialog("music loaded");
                if(phase == 1)
                {
                    MusicPlayer.play(2, 0, -1, false);
                }
            } else
            {
                MusicPlayer.stop();
                ResourceCache.unloadBlock(5, true);
            }
            break;
        }
    }
    
    /**
     * Stage 0 only. When loadingPercent is 0, the current scene is redrawn off-screen and its
     * pixels captured into buffer; otherwise the last capture is reused. The wait icon is then
     * drawn at (88, 104), the middle of the 176x208 screen, with anchor 3.
     */
    public final void render(Graphics g, int stage)
    {
        switch(stage)
        {
        case 0:
            if(loadingPercent == 0)
            {
            	if(backBuffer == null)
                    backBuffer = ImageUtil.createBlank(176, 208);
                Graphics _g = backBuffer.getGraphics();
                _g.setClip(0, 0, 176, 208);
                try
                {
                    currentScene.refresh();
                    currentScene.draw(_g);
                    backBuffer.getRGB(buffer, 0, 176, 0, 0, 176, 208);
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            g.drawRGB(buffer, 0, 176, 0, 0, 176, 208, false);
            Widget.drawImage(g, waitIcon, 88, 104, 3);
            super.flushGraphics();
            break;
        }
    }
    
    public static final Campaign getCampaign(int id)
    {
        // DataLoader tags 0 to 4 match the record classes that createRecord builds for the same
        // tags.
        return (Campaign)DataLoader.get((byte)0, id);
    }
    
    public static final TileMap getMap(byte mapId)
    {
        return (TileMap)DataLoader.get((byte)4, mapId);
    }
    
    public static final BrowseableItems getMission(int id, byte index)
    {
        // Block 10 is loaded only if it was absent and unloaded only in that case, so a caller
        // already holding the block keeps it.
        boolean blockLoaded;
        if(!(blockLoaded = ResourceCache.isLoaded(10)))
            ResourceCache.loadBlock(10);
        BrowseableItems rec;
        (rec = (BrowseableItems)DataLoader.get((byte)1, id)).index = index;
        if(!blockLoaded)
            ResourceCache.unloadBlock(10, true);
        return rec;
    }
    
    public static final Vehicle getUnit(byte unitId)
    {
        return (Vehicle)DataLoader.get((byte)2, unitId);
    }
    
    public static final Weapon getWeapon(byte weaponId)
    {
        return (Weapon)DataLoader.get((byte)3, weaponId);
    }
    
    public static void saveSettings(String name)
    {
        // A null or empty name becomes "alien" before it is stored as text 0 and saved.
        if(name == null || name.equals(""))
            name = "alien";
        setSaveName(0, name);

        saveAll(null);
    }
    
    public static void showComponent(int type, ActionListener source)
    {
        setScene(createScreen(type, source));
    }
    
    public static void updateBestScore(Campaign campaign, ListItem item)
    {
        // A null campaign is ignored. Otherwise the slot is the level's position within the
        // payload, and it only rises; for example, a stored 120 with an order of 150 becomes 150.
        if(campaign == null) return;
        
        int index = ArrayUtils.indexOfByte(item.level, campaign.payload);
        
        if(item.order > bestScores[campaign.id][index])
        {
            bestScores[campaign.id][index] = item.order;
        }
    }
    
    public static String scoreKey(int index)
    {
        // For example, index 4 gives "sg4".
        return (new StringBuffer()).append("sg").append(index).toString();
    }
    
    public static boolean unlockFlag(byte id, byte unlockID, int prerequisite)
    {
        boolean changed = false;
        // Progress advances only from exactly prerequisite + 1; with prerequisite 2, progress 3
        // becomes 4, while progress 4 stays 4.
        if(campaignProgress[id] == prerequisite + 1)
        {
            campaignProgress[id] = prerequisite + 2;
            changed = true;
        }
        if(!ArrayUtils.containsByte(unlockID, unlocks))
        {
            unlocks = ArrayUtils.insertSortedByte(unlockID, unlocks);
            changed = true;
        }
        // Storage is written only when progress or the unlock set actually changed.
        if(changed)
            saveAll(null);
        return changed;
    }
    
    public static boolean hasBestScore(int index)
    {
        return RecordStoreManager.storeExists(scoreKey(index));
    }
    
    /**
     * Field order must match loadAll. With a caller's stream, data is only written to that stream;
     * with null, a fresh buffer is filled and stored as "af", which saveRecord recreates. An
     * IOException is reported through handleError(-1, e).
     */
    public static void saveAll(ByteArrayOutputStream out)
    {
        ByteArrayOutputStream target = out;
        if(out == null)
            target = new ByteArrayOutputStream();
        try
        {
            Serializer.writeIntMatrix(target, bestScores);
            Serializer.writeIntArray(target, campaignProgress);
            Serializer.writeBooleans(target, flags);
            Serializer.writeStringArray(target, texts);
            Serializer.writeBytes(target, unlocks);
            Serializer.writeIntMatrix(target, DataLoader.cache);
        } catch(IOException e)
        {
            handleError(-1, e);
        }
        // without a caller's stream the data goes to the record store
        if(out == null)
            RecordStoreManager.saveRecord("af", target.toByteArray());
    }
    
    private static final void loadAll(ByteArrayInputStream in)
    {
        bestScores = Serializer.readIntMatrix(in);
        campaignProgress = Serializer.readIntArray(in);
        flags = Serializer.readBooleans(in);
        texts = Serializer.readStringArray(in);
        unlocks = Serializer.readBytes(in);
        DataLoader.cache = Serializer.readIntMatrix(in);
    }
    
    /**
     * Tags 0 to 5 map to record classes; any other tag yields null.
     */
    public final Savable createRecord(byte tag)
    {
        switch(tag)
        {
        case 0:
            return new Campaign();

        case 1:
            return new BrowseableItems();

        case 2:
            return new Vehicle();

        case 3:
            return new Weapon();

        case 4:
            return new TileMap();

        case 5:
            return new BrowseItem();
        }
        return null;
    }
    
    // records with the same tag share one label string
    public final Savable fixStrings(Savable record)
    {
		// Version 2 is handled as a Vehicle label and version 3 as a Weapon description; other
		// versions pass through unchanged. When the tag is past the end of the shared table, the
		// table grows to tag + 5; for example, length 4 and tag 6 give length 11 with the first 4
		// entries copied. The first record with a tag stores its string, and later records are
		// pointed at that stored string.
		if (record != null) {
			byte tag = record.getTag();

			switch (record.getVersion()) {
			case 2:
				Vehicle unit = (Vehicle) record;
				if (tag >= Vehicle.labels.length) {
					String[] temp = new String[tag + 5];
					System.arraycopy(Vehicle.labels, 0, temp, 0,
							Vehicle.labels.length);
					Vehicle.labels = temp;
				}
				if (Vehicle.labels[tag] == null) {
					Vehicle.labels[tag] = new String(unit.label);
				}
				unit.label = null;
				unit.label = Vehicle.labels[tag];
				// Runs after the label is swapped so the equipment is rebuilt on the shared
				// record.
				unit.rebuildEquipment();
				break;
			case 3:
				Weapon item = (Weapon) record;
				if (tag >= Weapon.labels.length) {
					String[] temp = new String[tag + 5];
					System.arraycopy(Weapon.labels, 0, temp, 0,
							Weapon.labels.length);
					Weapon.labels = temp;
				}
				if (Weapon.labels[tag] == null) {
					Weapon.labels[tag] = new String(item.description);
				}
				item.description = null;
				item.description = Weapon.labels[tag];

				return item;
			}
		}
		return record;
	}

}
