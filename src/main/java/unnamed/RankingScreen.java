/*
 * Shows one score table as a numbered list titled by its type. When a new entry is passed and the
 * table places it at a non-negative index, a name dialog opens as the popup. Until that dialog
 * reports a name, every key goes to it; the accepted name is then written into the entry, the
 * table is saved and the dialog removed.
 */
package unnamed;

public final class RankingScreen extends ItemList {
    private final ItemTable scores;
    private CodeEntryScreen nameDialog;
    /**
     * Index of the new entry in the table, or -1 when there is none or the table returned a
     * negative index.
     */
    private int highIndex;

    public RankingScreen(ItemTable table, ActionListener listener, ListItem newEntry) {
        super(50, listener, 58);
        highIndex = -1;
        Widget target;
        String title;
        switch (table.type) {
            case 0:
                target = this;
                title = "Campaign ranking";
                break;
            case 1:
                target = this;
                title = "Mission ranking";
                break;
            default:
                target = this;
                title = "Online ranking";
                break;
        }
        target.label = title;
        scores = table;
        addChild(new SoftKeyBar(1, null, "Back"));
        if (newEntry != null) {
            highIndex = table.addItem(newEntry);
        }
        if (highIndex > -1) {
            nameDialog = GameMidlet.createProgressBar(51, this, 3, 9);
            nameDialog.title = "New high score!";
            nameDialog.backLabel.text = "Enter your name:";
            nameDialog.hintLabel.text = "Name";
            nameDialog.actionButton.setBackLabel("Done");
            addChild(nameDialog);
            Widget.popup = nameDialog;
        }
        // Items are set after addItem so the list includes the new entry.
        setItems(table.items);
    }

    public final boolean paintItem(int x, int y, int layer, int index) {
        if (layer == 0) {
            ListItem entry = (ListItem)getItem(index);
            // Anchor 24 is Graphics RIGHT|TOP and 20 is LEFT|TOP. The rank, counted from 1, is
            // right-aligned at 19, the name starts at 21, the entry's toLabel is right-aligned at
            // 125 and its order, in green, at 169.
            drawText(graphics, (new StringBuffer()).append(index + 1).append(".").toString(), 19, y, 24, 0xffffff);
            drawText(graphics, entry.label, 21, y, 20, 0xffffff);
            drawText(graphics, entry.toLabel(), 125, y, 24, 0xffffff);
            drawText(graphics, Integer.toString(entry.order), 169, y, 24, 0x42b442);
            return true;
        } else {
            return super.paintItem(x, y, layer, index);
        }
    }

    public final boolean handleEvent(Widget source, int command, Object data) {
    	int id, status;
        id = source.id;
        status = command;
        switch (id) {
            case 51:
                switch (status) {
                    case 14200:
                        // Status 14200 carries the entered name as data; it replaces the label of
                        // the entry added in the constructor before the table is saved.
                        scores.getItem(highIndex).label = (String)data;
                        scores.save();
                        removeChild(nameDialog);
                        nameDialog = null;
                        invalidate();
                        return true;

                    case 14201:
                        // Status 14201 keeps the dialog open and only swaps its prompt text.
                        nameDialog.backLabel.text = "The name is too short!";
                        nameDialog.invalidate();
                        return true;

                    case 14202:
                    case 142403:
                        return true;
                }
                // other statuses fall through to the default handler

            default:
                return super.handleEvent(source, status, data);
        }
    }

    public final boolean handleKey(int keyCode, int action) {
        // While the dialog is open, every key is passed to it and reported as handled, so the list
        // behind it never receives keys.
        if (nameDialog != null) {
            nameDialog.handleKey(keyCode, action);
            return true;
        } else {
            return super.handleKey(keyCode, action);
        }
    }
}
