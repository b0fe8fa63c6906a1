/*
 * Runs the front menus as one scene that rebuilds itself into different variants. createScene
 * builds a variant and enables entries according to which best-score slots exist. handleCommand
 * takes this scene's own back and selection commands and dispatches on the inherited menuState and
 * the chosen index, to start games, open sub-screens or switch variants. Back commands from other
 * widgets are also routed here; they pick which variant to rebuild before this scene becomes
 * current again.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class MenuScreen extends LevelScene {

    /**
     * Static, so every MenuScreen shares one soft key bar; createScene relabels it each time a
     * variant is built.
     */
    private static final SoftKeyBar softKeys = new SoftKeyBar(3, null, null);

    public MenuScreen(String s) {
        super(27);
        setFlag(1, true);
        setTitle(s);
        addChild(softKeys);
        // The scene listens to itself, so its own commands reach handleCommand, where the first
        // switch handles widget id 27 and casts it back to MenuScreen.
        setListener(this);
    }

    public final Widget createScene(int i) {
        super.createScene(i);
        softKeys.setLabels("Selection", i == 0 ? "Exit" : "Back");
        // In variant 1, entry 1 needs best-score slot 4 and entry 4 is enabled once any of slots 0
        // to 3 has a score; in variant 2, entry j follows slot j.
        if (i == 1) {
            setEnabled(1, GameMidlet.hasBestScore(4));
            setEnabled(4, false);
            for (int k = 0; k < 4; k++) {
                if (GameMidlet.hasBestScore(k)) {
                    setEnabled(4, true);
                    break;
                }
            }
        } else if (i == 2) {
            for (int j = 0; j < getItemCount(); j++) {
                setEnabled(j, GameMidlet.hasBestScore(j));
            }
        }
        return this;
    }

    /**
     * Behaviour depends on menuState. At the top level a panel from createPanel(0, 0, null)
     * supplies a choice: 0 sends command 3 to the engine, and 1 or -1 only clears the selection.
     * States 1 and 3 release resource block 2 and rebuild variant 0, state 7 returns to variant 1,
     * and any other state does nothing.
     */
    private void goBack() {
        switch (menuState) {
            case 0:
                switch (((Integer) GameMidlet.createPanel(0, 0, null).getSelectedValue()).intValue()) {
                    case -1:
                    case 1:
                        setSelected(-1);
                        break;

                    case 0:
                        GameEngine.instance.handleCommand(null, 3, null);
                        break;
                }
                break;

            case 1:
            case 3:
                ResourceCache.unloadBlock(2, true);
                createScene(0);
                break;

            case 7:
                createScene(1);
                break;
        }
    }

    public final boolean handleCommand(Widget widget, int i, Object obj) {
        byte nextScene = -1;
        switch (widget.id) {
            case 27:
                switch (i) {
                    case 100:
                        goBack();
                        return true;

                    // Command 200 is consumed with no effect, so it never reaches the base
                    // handler.
                    case 200:
                        return true;

                    case 201:
                        // The selection is cleared before dispatch; obj is the chosen item and k
                        // is its index in the current list.
                        setSelected(-1);
                        int k = ((MenuScreen) widget).indexOf(obj);
                        switch (menuState) {
                            case 0:
                                switch (k) {
                                    case 0:
                                        createScene(1);
                                        break;

                                    case 1:
                                        GameEngine.setScene(new SelectionScreen(this));
                                        break;

                                    case 2:
                                        GameEngine.switchScene(new RepairShopScreen(this), null, false);
                                        break;

                                    case 3:
                                        GameEngine.switchScene(new NewsScreen(this), null, false);
                                        break;

                                    case 4:
                                        // Block 2 is loaded before entering variant 3; goBack from
                                        // state 1 or 3 unloads it again.
                                        ResourceCache.loadBlock(2);
                                        createScene(3);
                                        break;
                                        
                                    case 5:
                                        goBack();
                                        break;
                                }
                                break;

                            case 1:
                                switch (k) {
                                    case 0:
                                        // Items 0, 2 and 3 differ only in the listKind set before
                                        // startGame: 2, 1 and 0 respectively.
                                        Game.listKind = 2;
                                        Game.startGame();
                                        break;

                                    case 1:
                                        GameMidlet.loadScores(4);
                                        break;

                                    case 2:
                                        Game.listKind = 1;
                                        Game.startGame();
                                        break;

                                    case 3:
                                        Game.listKind = 0;
                                        Game.startGame();
                                        break;

                                    case 4:
                                        // Swaps the list in place instead of calling createScene:
                                        // the state becomes 7, the items come from the default
                                        // table, and entry j is enabled only when slot j has a
                                        // best score.
                                        menuState = 7;
                                        title = "Load game";
                                        setItems(GameMidlet.createDefaultTable());
                                        for (int j = 0; j < getItemCount(); j++) {
                                            setEnabled(j, GameMidlet.hasBestScore(j));
                                        }
                                        break;
                                    
                                    case 5:
                                        goBack();
                                        break;    
                                }
                                break;

                            case 3:
                                switch (k) {
                                    case 0:
                                        GameEngine.setScene(GameMidlet.createScreen(21, this));
                                        break;

                                    case 1:
                                        GameEngine.setScene(new RankingMenu(this, null));
                                        break;

                                    case 2:
                                        GameEngine.setScene(GameMidlet.createScreen(1, this));
                                        break;
                                        
                                    case 3:
                                        goBack();
                                        break;    
                                }
                                break;

                            case 7:
                                // In state 7 the chosen index itself is the slot passed to
                                // loadScores.
                                GameMidlet.loadScores(k);
                                break;
                        }
                        return true;
                }
                break;
        }
        // Command 100 from another widget maps that widget's id to a variant: ids 1, 21 and 24
        // give 3; ids 25, 53 and 54 give 1 after clearing pendingScreen; ids 28, 37 and 46 give 0.
        switch (i) {
            case 100:
                switch (widget.id) {
                    case 1:
                    case 21:
                    case 24:
                        nextScene = 3;
                        break;

                    case 25:
                    case 53:
                    case 54:
                        Game.pendingScreen = null;
                        nextScene = 1;
                        break;

                    case 37:
                        // Id 37 saves first, then falls through to share the variant 0 result.
                        GameMidlet.saveAll((ByteArrayOutputStream) null);
                    case 28:
                    case 46:
                        nextScene = 0;
                        break;

                    case 52:
                        Game.pendingScreen = null;
                        Game.startGame();
                        return true;
                }
                // Once a variant is chosen: play track 2, rebuild this scene and make it current.
                // Otherwise the base class handles the command.
                if (nextScene != -1) {
                    MusicPlayer.play(2, 0, -1, false);
                    createScene(nextScene);
                    GameEngine.setScene(this);
                    return true;
                }
                break;
        }
        return super.handleCommand(widget, i, obj);
    }
}
