/*
 * Shows the online news list and, on first opening, offers a panel that fetches ranking lists and
 * news from the server. Choosing to fetch runs fetchRankings, which sends the local table of type
 * 0, stores the returned table as type 2 and then downloads each news item through DataLoader.
 * List items with flags 0 open a read-only detail view. Items with flags 1 or 2 open a code entry
 * screen, whose confirmed code is passed to downloadBooster. The static downloading flag and
 * downloadScreen are shared by these paths: while downloading is set, every key goes to the
 * download screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Stack;

import syrarex.armoredforces.Browseable;

public final class NewsScreen extends BrowserView
{
  /** Selected booster pack ID */
  public byte packIndex;

  /** Booster pack screen */
  private CodeEntryScreen boosterPack;

  /** Download screen reference */
  private static DownloadScreen downloadScreen;

  /** Whether a download is in progress */
  private static boolean downloading;

  /** Whether ranking lists have been fetched */
  public static boolean rankingsReady = false;

  //------------------------------------------------------------------------------------------------------------------

  /**
   * Creates the screen.
   *
   * @param listener action listener
   */

  public NewsScreen(ActionListener listener)
  {
    super(28, listener, 38, 39, 45, 40);
    title = "Online News";

    list.setSkin(39);
    headerPanel.setSkin(45);
    detailPanel.setSkin(40);
    addChild(new SoftKeyBar(3, "Selection", "Back"));
    focused = null; // keyPressed gives the keys to the list, the text or the download box

    // The list is refreshed and category 28 is opened before the optional query panel is added on
    // top.
    refresh();
    openCategory(28);

    downloading = false;
    // A new download screen is created for each NewsScreen. It is static so that the static
    // fetchRankings can report to it.
    downloadScreen = new DownloadScreen(this);

    // ask whether ranking lists and news should be loaded
    if(!rankingsReady && !ResourceCache.initialized)
    {
      MenuList panel = GameMidlet.createPanel(1, 5, this);
      addChild(panel);
      popup = panel;
    }
    else popup = null;
  }

  public final boolean keyPressed(int key, int keyAction)
  {
    // An open popup gets the key first. Next, an active download takes every key before the screen
    // is invalidated.
    if(handlePopupKey(key, keyAction)) return true;
    if(NewsScreen.downloading)
    {
      System.out.println("DN");
      return NewsScreen.downloadScreen.keyPressed(key, keyAction);
    }

    invalidate();

    // Actions 1 and 3 move the list cursor, 0 and 2 scroll the header text, 8 closes the screen
    // and 5 is passed on to the list.
    switch(keyAction)
    {
      case 1: list.selectPrevious(list.cursor); return true;
      case 3: list.selectNext(list.cursor); return true;
      case 0: headerPanel.scroll(0, 1); return true;
      case 2: headerPanel.scroll(2, 1); return true;
      case 8: close(false); return true;
      case 5: list.handleKey(key, keyAction); return true;
    }

    return super.keyPressed(key, keyAction);
  }

  //------------------------------------------------------------------------------------------------------------------

  /**
   * Closes booster pack screen.
   */

  private void closeBoosterPack()
  {
    GameEngine.switchScene(this, this.boosterPack, true);
    this.boosterPack = null;
    invalidate();
  }

  /**
   * Retrieves a booster pack and displays the result for the user.
   *
   * @param code entered code
   * @param packID booster pack ID
   */

  private void downloadBooster(String code, int packID)
  {
    // Making the download screen the popup sends keys to it for as long as the load lasts.
    NewsScreen.downloading = true;
    addChild(NewsScreen.downloadScreen);
    popup = NewsScreen.downloadScreen;

    byte[] buffer = ResourceCache.loadWithDecoder(new StringBuffer().append("http://d.game.example/s.cgi?p=game_nokia_6680_0_native_DEU_eng_partner_studio&cmd=gcp&code=").append(code).append("&id=").append(packID).append("&cid=").append(GameEngine.getText(0)).toString(), NewsScreen.downloadScreen, true);
    // When buffer is null, the method returns with the download screen still shown. Its action
    // 100, handled in the sender-20 branch of handleCommand, removes it.
    if(buffer != null)
    {
      // open stream

      ByteArrayInputStream baInput = new ByteArrayInputStream(buffer);
      // Each server reply starts with a user ID string, which is stored before the rest is read.
      String userID = Serializer.readString(baInput);
      GameMidlet.saveSettings(userID);

      // read purchase/content pack

      int boosterSize = 0;
      // Six counts follow, one for each record group 0 to 5. If they add up to zero, the code is
      // reported as invalid and the download screen stays open.
      int[] countList = new int[6];
      Serializer.readInts(baInput, countList);

      for(int c = 0; c < countList.length; c++) boosterSize += countList[c];
      if(boosterSize == 0)
      {
        NewsScreen.downloadScreen.title = "Download error";
        NewsScreen.downloadScreen.statusText = "The code you entered is not valid.";
        NewsScreen.downloadScreen.invalidate();
        GameEngine.redraw(false);
        return;
      }

      // download content pack if it does not exist

      Stack missingList = new Stack();

      // Each group's records are read in order. A record that fails to read is skipped, and
      // records that DataLoader.store does not accept are queued for download.
      for(byte group = 0; group < countList.length; group++)
        for(int c = 0; c < countList[group]; c++)
        {
          Savable info = DataLoader.owner.createRecord(group);
          try
          {
            info.readFrom(baInput);
          }
          catch(Exception e)
          {
            e.printStackTrace();
            continue;
          }
          if(!DataLoader.store(info)) missingList.push(info);
        }

      while(!missingList.isEmpty())
      {
        Browseable info = (Browseable) missingList.pop();
        // If a download fails, the method returns early, so the records still in the queue are not
        // saved.
        if(!DataLoader.download("http://d.game.example/s.cgi?p=game_nokia_6680_0_native_DEU_eng_partner_studio&cmd=", NewsScreen.downloadScreen, info)) return;

        DataLoader.save(info);
      }

      removeChild(NewsScreen.downloadScreen);
      NewsScreen.downloading = false;
      popup = null;

      // This panel has menuState 8, which handleCommand answers by reopening category 28.
      GameMidlet.createPanel(1, 8, this).getSelectedValue();

      // packIndex is one-based here: pack 3 is list item 2. Its flags are cleared and command 201
      // is sent, so it now opens as a news detail view instead of the code entry screen.
      BrowseItem item = (BrowseItem) this.list.getItem(this.packIndex - 1);
      item.flags = 0;
      DataLoader.isSaved(item);
      handleCommand(this.list, 201, item);
    }
  }

  /**
   * Fetches ranking lists and news from the server.
   *
   * @return boolean whether content was loaded
   */

  private static final boolean fetchRankings()
  {
    // The local table of type 0 goes into the query in the same text form that parse reads back.
    ItemTable score = GameMidlet.createForm((byte) 0);
    NewsScreen.downloadScreen.title = "Ranking lists";

    byte[] buffer = ResourceCache.loadWithDecoder(new StringBuffer().append("http://d.game.example/s.cgi?p=game_nokia_6680_0_native_DEU_eng_partner_studio&cmd=hs&score=").append(score.serialize()).toString(), NewsScreen.downloadScreen, false);
    if(buffer == null) return false;
    // Set as soon as the ranking reply arrives, even if a later step of this method fails.
    NewsScreen.rankingsReady = true;

    // parse score table

    ItemTable idList = new ItemTable();
    idList.items = new ListItem[10];
    // The reply is stored as table type 2, that is GameEngine.texts[3]. A parse failure returns
    // before anything is saved.
    if(!idList.parse((byte) 2, new String(buffer))) return false;
    idList.save();

    // download news

    byte lastID = DataLoader.countOf(5);
    String peerID = GameEngine.getText(0);
    NewsScreen.downloadScreen.title = "Online News";
    buffer = ResourceCache.loadWithDecoder(new StringBuffer().append("http://d.game.example/s.cgi?p=game_nokia_6680_0_native_DEU_eng_partner_studio&cmd=n&lastID=").append(lastID).append("&cid=").append(peerID).toString(), NewsScreen.downloadScreen, false);
    if(buffer == null) return false;

    // open stream

    ByteArrayInputStream baInput = new ByteArrayInputStream(buffer);
    String userID = Serializer.readString(baInput);
    GameMidlet.saveSettings(userID);

    // six counts follow, only the last one is used

    int itemCount = 0;
    // Each pass overwrites itemCount, so the sixth value is the one kept.
    for(int category = 0; category <= 5; category++)
      itemCount = Serializer.readInt(baInput);

    // every item takes at least one byte of the remaining stream
    if((itemCount < 0) || (itemCount > baInput.available())) return false;

    // Any IOException while reading an item ends the whole fetch with false, before any news item
    // is downloaded or saved.
    BrowseItem[] newsList = new BrowseItem[itemCount];
    for(int index = 0; index < itemCount; index++)
    {
      BrowseItem item = new BrowseItem();

      try
      {
        item.readFrom(baInput);
        newsList[index] = item;
      }
      catch(IOException e)
      {
        return false;
      }
    }

    // download data of each news item

    for(int j = 0; j < newsList.length; j++)
      if((newsList[j] != null) && DataLoader.download("http://d.game.example/s.cgi?p=game_nokia_6680_0_native_DEU_eng_partner_studio&cmd=", NewsScreen.downloadScreen, newsList[j])) DataLoader.save(newsList[j]);

    // Only reached after every news item has been tried. Items whose download failed are simply
    // not saved.
    NewsScreen.downloadScreen.complete();
    GameEngine.redraw(false);
    return true;
  }

  /**
   * Opens the code entry screen for a booster pack.
   *
   * @param packID booster pack ID
   */

  private void openBoosterPack(byte packID)
  {
    // Kept for downloadBooster and for the list lookup after a successful download.
    packIndex = packID;
    // The code entry screen has id 29, so its events arrive in the case 29 branch of
    // handleCommand.
    this.boosterPack = GameMidlet.createProgressBar(29, this, 6, 6);
    this.boosterPack.setListener(this);

    this.boosterPack.title = "Booster pack";
    this.boosterPack.actionButton.setBackLabel("OK");

    this.boosterPack.backLabel.text = "Please enter the code:";
    this.boosterPack.hintLabel.text = "CODE";

    GameEngine.switchScene(this.boosterPack, null, true);
  }

  //------------------------------------------------------------------------------------------------------------------

  public final boolean handleCommand(Widget sender, int action, Object param)
  {
    // A case that breaks instead of returning continues to the menuState switch below, which
    // treats the sender as a MenuList.
    switch(sender.id)
    {
      case 20:
          switch(action)
          {
            // Closing the download screen clears the flag and reopens category 28, so newly saved
            // items are listed.
            case 100:
              removeChild(NewsScreen.downloadScreen);
              NewsScreen.downloading = false;
              super.openCategory(28);

              return true;
          }
        break;

      // booster pack code entry

      case 29:
          switch(action)
          {
            case 100:
              removeChild(sender);

              return true;

            // download booster pack

            case 14200:
              // The code screen is switched away and the screen redrawn before downloadBooster
              // blocks on the network.
              closeBoosterPack();
              invalidate();

              GameEngine.redraw(false);
              downloadBooster((String) param, packIndex);

              return true;

            // code entry failed

            case 14201:
              return true;

            case 14202:
              closeBoosterPack();

              return true;

            case 14204:
            case 142403:
              // Both actions only recheck the code field's validity.
              this.boosterPack.codeField.isValid();
              return true;

            default: return super.handleCommand(sender, action, param);
          }

      // news detail screen

      case 30:
          switch(action)
          {
            // Back from the detail view (id 30) returns to this screen.
            case 100:
              GameEngine.switchScene(this, null, false);
              invalidate();

              return true;

            default: return super.handleCommand(sender, action, param);
          }

      case 106:
        break;

      default:
          if(sender.equals(list))
          {
            // indexOf returns -1 for an object not in the list, and such an object is ignored for
            // action 201.
            int index = this.list.indexOf(param);
            switch(action)
            {
              case 201:
                if(index > -1)
                {
                  BrowseItem item = (BrowseItem) param;
                  switch(item.flags)
                  {
                    case 0:
                      {
                        // Id 30 routes the detail view's back action to the case 30 branch. Its
                        // keys only scroll the text or close the view.
                        BrowserView newsView = new BrowserView(30, this, 9, 39, 10, 11)
                        {
                          public final boolean keyPressed(int key, int keyAction)
                          {
                            invalidate();

                            switch(keyAction)
                            {
                              case 0: headerPanel.scroll(0, 1); return true;
                              case 2: headerPanel.scroll(2, 1); return true;
                              case 8: close(false); return true;
                            }

                            return super.keyPressed(key, keyAction);
                          }
                        };
                        // The list is switched off and no child has focus, so only the header text
                        // and image are shown.
                        newsView.list.setFlag(0, false);
                        newsView.focused = null;
                        newsView.addChild(new SoftKeyBar(3, null, "Back"));

                        newsView.title = "Online News";
                        newsView.headerPanel.setText(item.owner);
                        newsView.headerPanel.title = item.title;
                        newsView.detailPanel.setImage(item.getSecondImage());

                        newsView.refresh();
                        GameEngine.switchScene(newsView, null, false);

                        return true;
                      }
                    case 1:
                    case 2:
                      openBoosterPack(item.getTag());
                      return true;
                  }
                }

                break;
            }
          }

        return super.handleCommand(sender, action, param);
    }

    switch(((MenuList) sender).menuState)
    {
      // ranking list query

      case 5:
          switch(action)
          {
            case 100:
              removeChild(sender);
              openCategory(28);

              return true;

            case 201:
              {
                int choice = ((MenuList) sender).indexOf(param);
                removeChild(sender);

                switch(choice)
                {
                  case 0:
                    // fetch ranking lists and news
                    NewsScreen.downloading = true;
                    addChild(NewsScreen.downloadScreen);
                    popup = NewsScreen.downloadScreen;

                    // initialized becomes true only when fetching fails, so a failed attempt is
                    // not offered again. A success is covered by rankingsReady instead.
                    ResourceCache.initialized = !fetchRankings();
                    openCategory(28);
                    return true;

                  case 1:
                    // skip
                    openCategory(28);
                    return true;

                  default:
                    return true;
                }
              }

            default: return super.handleCommand(sender, action, param);
          }

      // The panel shown after a booster download reopens category 28 before the default handling.
      case 8:
        openCategory(28);
        break;
    }

    return super.handleCommand(sender, action, param);
  }
}
