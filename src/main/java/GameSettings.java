/*
 * Serves as the menu and its sub-screens on one canvas. keyPressed moves the cursor or changes a
 * value on the screen named by nextScreen, then repaints, and paint draws that same screen. init
 * loads records 1 to 3 into the static settings, the score table and unlocked, creates the image
 * bank and wraps the help text to the screen width. save writes records back: the settings when
 * the player picks Save, the score table from saveScore, and the unlocked count from GameCanvas
 * when a level is won. Choosing a game item hands the display to a GameCanvas, and the game's soft
 * key sets nextScreen back to the menu.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The menu screen and the screens it opens, chosen by nextScreen. The settings are static, since
 * SoundPlayer reads them before this screen exists. The record store holds the settings in record
 * 1, the score table in record 2 and the number of unlocked pictures in record 3.
 */
public class GameSettings extends Canvas implements Runnable {
   /**
    * Values of nextScreen that keyPressed and paint switch on.
    */
   static final int SCREEN_MENU = 0;
   static final int SCREEN_SETTINGS = 10;
   static final int SCREEN_HELP = 11;
   static final int SCREEN_SCORE = 12;
   static final int SCREEN_AUTHORS = 13;
   static final int SCREEN_GALLERY = 14;
   static final int ROW_HEIGHT = 14;

   static boolean vibrationOn = true;
   static boolean musicOn = true;
   static boolean sfxOn = true;
   /**
    * Volumes range from 0 to 100, changed in steps of 10.
    */
   static int musicVolume = 50;
   static int sfxVolume = 50;
   static String playerName = "";
   static int nextScreen = SCREEN_MENU;
   /**
    * Number of gallery pictures open, 0 to 8; pictures 0 to unlocked - 1 can be viewed.
    */
   static int unlocked = 0;

   /**
    * Item 1 shows only while a game is paused, and item 7 quits.
    */
   static final String[] MENU = {ShuttleMidlet.BTN_NEW_GAME, ShuttleMidlet.BTN_CONTINUE, ShuttleMidlet.BTN_SETTINGS,
      ShuttleMidlet.BTN_INSTRUCTIONS, ShuttleMidlet.BTN_GALLERY, ShuttleMidlet.LABEL_HIGHSCORE,
      ShuttleMidlet.BTN_AUTHORS, ShuttleMidlet.BTN_END};
   /**
    * The screen that each menu item opens; the game's items show the game instead.
    */
   static final int[] SCREENS = {0, 0, SCREEN_SETTINGS, SCREEN_HELP, SCREEN_GALLERY, SCREEN_SCORE,
      SCREEN_AUTHORS};
   static final String[] SETTINGS = {ShuttleMidlet.LABEL_VIBRATION, ShuttleMidlet.LABEL_MUSIC,
      ShuttleMidlet.LABEL_MUSIC_VOLUME, ShuttleMidlet.LABEL_SOUNDS, ShuttleMidlet.LABEL_SOUND_VOLUME,
      ShuttleMidlet.BTN_SAVE, ShuttleMidlet.BTN_BACK};
   static final String[] AUTHORS = {ShuttleMidlet.LABEL_DEVELOPED, ShuttleMidlet.LABEL_COMPANY,
      ShuttleMidlet.LABEL_COPYRIGHT, ShuttleMidlet.LABEL_WEBSITE};

   /**
    * Top five, best first; an empty name marks an unused slot.
    */
   String[] names = {"", "", "", "", ""};
   int[] scores = new int[5];
   /**
    * Selected row on the current screen; on the menu it indexes MENU even when items above it are
    * hidden.
    */
   int cursor;
   int scroll;
   /**
    * Gallery picture on view, or -1 for the page showing the unlocked count.
    */
   int picture;
   Vector helpLines;

   void init() {
      for (int id = 1; id <= 3; id++) {
         load(id);
      }
      ShuttleMidlet.imageBank = new ImageBank();
      helpLines = wrap(ShuttleMidlet.HELP_TEXT, getWidth() - 6);
   }

   void load(int id) {
      try {
         RecordStore store = RecordStore.openRecordStore(ShuttleMidlet.APP_NAME, true);
         // A missing or unreadable record throws and lands in the catch below. The store can be
         // closed before reading, since getRecord has already handed over the bytes.
         DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
         store.closeRecordStore();
         if (id == 1) {
            vibrationOn = in.readBoolean();
            musicOn = in.readBoolean();
            musicVolume = in.readInt();
            sfxOn = in.readBoolean();
            sfxVolume = in.readInt();
         } else if (id == 2) {
            // A record cut short keeps the entries read before the break.
            for (int i = 0; i < 5; i++) {
               names[i] = in.readUTF();
               scores[i] = in.readInt();
            }
         } else {
            unlocked = in.readInt();
         }
      } catch (Exception e) {
         // A record not yet written keeps the defaults.
      }
   }

   void save(int id) {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         // The field order here must match load's.
         if (id == 1) {
            out.writeBoolean(vibrationOn);
            out.writeBoolean(musicOn);
            out.writeInt(musicVolume);
            out.writeBoolean(sfxOn);
            out.writeInt(sfxVolume);
         } else if (id == 2) {
            for (int i = 0; i < 5; i++) {
               out.writeUTF(names[i]);
               out.writeInt(scores[i]);
            }
         } else {
            out.writeInt(unlocked);
         }
         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore(ShuttleMidlet.APP_NAME, true);
         // Record IDs in a fresh store run 1, 2, 3 in the order they are added, so empty records
         // fill any gap: saving record 3 into an empty store adds records 1 to 3 first. Empty
         // records fail to load and keep the defaults.
         while (store.getNumRecords() < id) {
            store.addRecord(null, 0, 0);
         }
         store.setRecord(id, data, 0, data.length);
         store.closeRecordStore();
      } catch (Exception e) {
         System.out.println("Exception : " + e.getMessage());
      }
   }

   /**
    * Puts the pair into the table of the five best, highest first, and writes the table.
    */
   void saveScore(String name, int score) {
      for (int i = 0; i < 5; i++) {
         // Ties go below the score already there. With 900, 500, 300 and two empty slots, a 400
         // lands at index 2 and pushes 300 to index 3. When all slots are full, the fifth entry
         // drops off, and a score below all five is not stored.
         if (score > scores[i] || names[i].length() == 0) {
            for (int k = 4; k > i; k--) {
               names[k] = names[k - 1];
               scores[k] = scores[k - 1];
            }
            names[i] = name;
            scores[i] = score;
            save(2);
            return;
         }
      }
   }

   void reload() {
      load(2);
   }

   void refresh() {
      repaint();
   }

   public void run() {
      repaint();
   }

   /**
    * The direction that keys 2, 6, 8, 4 or the joystick point to, as SpriteEntity.DIR_*, or -1.
    */
   static int direction(Canvas canvas, int keyCode) {
      // Number keys and game actions are tested in the order up, right, down, left.
      int action = canvas.getGameAction(keyCode);
      if (keyCode == KEY_NUM2 || action == UP) return SpriteEntity.DIR_UP;
      if (keyCode == KEY_NUM6 || action == RIGHT) return SpriteEntity.DIR_RIGHT;
      if (keyCode == KEY_NUM8 || action == DOWN) return SpriteEntity.DIR_DOWN;
      if (keyCode == KEY_NUM4 || action == LEFT) return SpriteEntity.DIR_LEFT;
      return -1;
   }

   static boolean isFire(Canvas canvas, int keyCode) {
      return keyCode == KEY_NUM5 || canvas.getGameAction(keyCode) == FIRE;
   }

   /**
    * The phone's two soft keys.
    */
   static boolean isSoftKey(int keyCode) {
      return keyCode == -6 || keyCode == -7;
   }

   /**
    * Word-wraps text so that no line is wider than width, unless one word is.
    */
   static Vector wrap(String text, int width) {
      // Splits at each single space, so two spaces in a row give an empty word. A line breaks only
      // when it already holds a word, so an overlong word stands alone on its line, and empty text
      // gives one empty line.
      Vector lines = new Vector();
      String line = "";
      int start = 0;
      while (start < text.length()) {
         int end = text.indexOf(' ', start);
         if (end < 0) end = text.length();
         String word = text.substring(start, end);
         String joined = line.length() == 0 ? word : line + " " + word;
         if (line.length() > 0 && ShuttleMidlet.textWidth(joined) > width) {
            lines.addElement(line);
            line = word;
         } else {
            line = joined;
         }
         start = end + 1;
      }
      lines.addElement(line);
      return lines;
   }

   /**
    * pokracovat is offered only while a game is left paused.
    */
   boolean shown(int item) {
      return item != 1 || ShuttleMidlet.gameCanvas != null;
   }

   void choose(int item) {
      if (item == 0) {
         // A paused game is stopped without waiting for its thread; the new GameCanvas resets
         // score and level and starts its own loop.
         if (ShuttleMidlet.gameCanvas != null) ShuttleMidlet.gameCanvas.stop(false);
         ShuttleMidlet.gameCanvas = new GameCanvas();
      }
      // Items 0 and 1 both show gameCanvas, new or paused; a paused game stays paused until a key
      // is pressed.
      if (item <= 1) {
         Display.getDisplay(ShuttleMidlet.instance).setCurrent(ShuttleMidlet.gameCanvas);
      } else {
         // Item 7 never gets here because keyPressed quits first, so SCREENS needs only seven
         // entries.
         nextScreen = SCREENS[item];
         cursor = 0;
         scroll = 0;
         // The gallery opens on the unlocked-count page.
         picture = -1;
      }
   }

   /**
    * Rows follow SETTINGS. The switches toggle whichever way delta points. Volumes move by 10 and
    * are clamped to 0..100, so 95 + 10 gives 100. Music changes apply at once; sound changes are
    * only stored.
    */
   void change(int item, int delta) {
      if (item == 0) vibrationOn = !vibrationOn;
      if (item == 1) {
         musicOn = !musicOn;
         if (musicOn) {
            ShuttleMidlet.soundPlayer.playMenuMusic();
         } else {
            ShuttleMidlet.soundPlayer.silence();
         }
      }
      if (item == 2) {
         musicVolume = Math.max(0, Math.min(100, musicVolume + 10 * delta));
         ShuttleMidlet.soundPlayer.setVolume(musicVolume);
      }
      if (item == 3) sfxOn = !sfxOn;
      if (item == 4) sfxVolume = Math.max(0, Math.min(100, sfxVolume + 10 * delta));
   }

   protected void keyPressed(int keyCode) {
      int direction = direction(this, keyCode);
      int dy = direction == SpriteEntity.DIR_UP ? -1 : direction == SpriteEntity.DIR_DOWN ? 1 : 0;
      int dx = direction == SpriteEntity.DIR_LEFT ? -1 : direction == SpriteEntity.DIR_RIGHT ? 1 : 0;
      boolean fire = isFire(this, keyCode);
      // By default a soft key or fire goes back to the menu, which is what the help, score,
      // authors and gallery screens use.
      boolean back = isSoftKey(keyCode) || fire;
      if (nextScreen == SCREEN_MENU && fire && cursor == 7) {
         // konec: nothing may paint once the MIDlet is destroyed.
         ShuttleMidlet.quitApp();
         return;
      }
      if (nextScreen == SCREEN_MENU) {
         // Moves and skips hidden items; item 0 is always shown, so the loop ends. Up from 0 wraps
         // to 7, and down from 0 jumps to 2 while no game is paused.
         while (dy != 0) {
            cursor = (cursor + dy + MENU.length) % MENU.length;
            if (shown(cursor)) break;
         }
         back = false;
         if (fire) choose(cursor);
      } else if (nextScreen == SCREEN_SETTINGS) {
         cursor = (cursor + dy + SETTINGS.length) % SETTINGS.length;
         if (dx != 0) change(cursor, dx);
         // Fire on Save writes record 1. A soft key, or fire on Save or Back, returns to the menu,
         // so changes left unsaved live only in memory.
         if (fire && cursor == 5) save(1);
         back = isSoftKey(keyCode) || fire && cursor >= 5;
      } else if (nextScreen == SCREEN_HELP) {
         // hidden is the number of lines that don't fit. When everything fits it is negative, and
         // the clamp keeps scroll at 0.
         int hidden = helpLines.size() - (getHeight() - 6) / ROW_HEIGHT;
         scroll = Math.max(0, Math.min(hidden, scroll + dy));
      } else if (nextScreen == SCREEN_GALLERY && dx != 0) {
         // Cycles through -1 and the unlocked pictures: with 3 unlocked, 2 + 1 wraps to -1 and -1
         // - 1 wraps to 2. With none unlocked, it stays at -1.
         picture += dx;
         if (picture >= unlocked) picture = -1;
         if (picture < -1) picture = unlocked - 1;
         if (picture >= 0) ShuttleMidlet.loadNumberedImage(picture);
      }
      if (back) {
         nextScreen = SCREEN_MENU;
         cursor = 0;
      }
      repaint();
   }

   String value(int item) {
      if (item == 2 || item == 4) return String.valueOf(item == 2 ? musicVolume : sfxVolume);
      // The Save and Back rows have no value and are drawn centred.
      if (item > 4) return null;
      boolean on = item == 0 ? vibrationOn : item == 1 ? musicOn : sfxOn;
      return on ? ShuttleMidlet.BTN_ON : ShuttleMidlet.BTN_OFF;
   }

   /**
    * One row: text centred when value is null, else text on the left and value on the right.
    */
   void line(Graphics graphics, String text, String value, int row, boolean selected) {
      // Row 0 starts 6 px down, and the highlight starts 1 px above the text.
      int y = 6 + row * ROW_HEIGHT;
      graphics.setClip(0, 0, getWidth(), getHeight());
      if (selected) {
         graphics.setColor(0xcc6600);
         graphics.fillRect(0, y - 1, getWidth(), ROW_HEIGHT);
      }
      if (value == null) {
         ShuttleMidlet.drawTextCentered(text, y, graphics, this);
      } else {
         ShuttleMidlet.drawTextLeft(text, y, graphics, this);
         ShuttleMidlet.drawTextRight(value, y, graphics, this);
      }
   }

   protected void paint(Graphics graphics) {
      graphics.setClip(0, 0, getWidth(), getHeight());
      graphics.setColor(0x102040);
      graphics.fillRect(0, 0, getWidth(), getHeight());
      if (nextScreen == SCREEN_MENU) {
         int row = 0;
         for (int i = 0; i < MENU.length; i++) {
            // Hidden items take no row, so later items move up.
            if (shown(i)) line(graphics, MENU[i], null, row++, i == cursor);
         }
      } else if (nextScreen == SCREEN_SETTINGS) {
         for (int i = 0; i < SETTINGS.length; i++) {
            line(graphics, SETTINGS[i], value(i), i, i == cursor);
         }
      } else if (nextScreen == SCREEN_HELP) {
         for (int i = scroll; i < helpLines.size(); i++) {
            // The empty value draws each help line left-aligned instead of centred.
            line(graphics, (String) helpLines.elementAt(i), "", i - scroll, false);
         }
      } else if (nextScreen == SCREEN_SCORE) {
         line(graphics, ShuttleMidlet.LABEL_HIGHSCORE, null, 0, false);
         // Stops at the first unused slot; entries start two rows below the heading.
         for (int i = 0; i < 5 && names[i].length() > 0; i++) {
            line(graphics, names[i], String.valueOf(scores[i]), i + 2, false);
         }
      } else if (nextScreen == SCREEN_AUTHORS) {
         for (int i = 0; i < AUTHORS.length; i++) {
            // Odd rows 1, 3, 5 and 7 leave a blank row between entries.
            line(graphics, AUTHORS[i], null, i * 2 + 1, false);
         }
      } else if (picture >= 0 && ShuttleMidlet.currentImage != null) {
         graphics.drawImage(ShuttleMidlet.currentImage, 0, 0, ShuttleMidlet.ANCHOR_TOP_LEFT);
      } else {
         line(graphics, ShuttleMidlet.LABEL_UNLOCKED, null, 2, false);
         line(graphics, unlocked + "/8", null, 4, false);
      }
   }
}
