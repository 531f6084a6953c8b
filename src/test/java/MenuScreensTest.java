/*
 * Drives the menu canvas only through keyPressed with phone key codes, then checks the static
 * GameSettings fields and shared ShuttleMidlet objects that result. Before each test the midlet is
 * booted fresh and nextScreen is forced back to the menu. The open helper places the cursor and
 * presses 5 to enter that entry, and press repeats one key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

public class MenuScreensTest {
   GameSettings menu;

   @Before
   public void boot() throws Exception {
      Boot.start();
      menu = ShuttleMidlet.gameScreen;
      GameSettings.nextScreen = GameSettings.SCREEN_MENU;
   }

   void open(int item) {
      menu.cursor = item;
      menu.keyPressed(Canvas.KEY_NUM5);
   }

   void press(int keyCode, int times) {
      for (int i = 0; i < times; i++) {
         menu.keyPressed(keyCode);
      }
   }

   @Test
   public void settingsSavedHoldAfterInitAndZpetSavesNothing() {
      // Entry 2 is the settings screen, and turning music off with right must also stop the
      // player.
      open(2);
      press(Canvas.KEY_NUM8, 1);
      press(Canvas.KEY_NUM6, 1);
      assertFalse(GameSettings.musicOn);
      assertFalse(ShuttleMidlet.soundPlayer.isMusicPlaying());
      press(Canvas.KEY_NUM8, 1);
      press(Canvas.KEY_NUM4, 2);
      press(Canvas.KEY_NUM8, 3);
      press(Canvas.KEY_NUM5, 1);
      assertEquals(GameSettings.SCREEN_MENU, GameSettings.nextScreen);

      // The vibration change made on this second visit must not survive the init below, while the
      // first visit's music and volume must.
      open(2);
      press(Canvas.KEY_NUM6, 1);
      press(Canvas.KEY_NUM2, 1);
      press(Canvas.KEY_NUM5, 1);
      assertFalse(GameSettings.vibrationOn);
      assertEquals(GameSettings.SCREEN_MENU, GameSettings.nextScreen);

      // A fresh instance's init reads the settings back, so these asserts show what was actually
      // stored.
      new GameSettings().init();
      assertFalse(GameSettings.musicOn);
      assertEquals(30, GameSettings.musicVolume);
      assertTrue(GameSettings.vibrationOn);
   }

   @Test
   public void nameFormSavesOnceInLowercaseAndShowsTheTable() {
      NameEntryForm form = new NameEntryForm(300);
      form.nameField.setString("Pepa");
      Command ok = new Command("OK", Command.OK, 1);
      form.commandAction(ok, form);
      // The second OK must not store the score again, which names[1] staying empty checks.
      form.commandAction(ok, form);
      assertEquals("Pepa", GameSettings.playerName);
      assertEquals(GameSettings.SCREEN_SCORE, GameSettings.nextScreen);
      assertEquals("pepa", menu.names[0]);
      assertEquals(300, menu.scores[0]);
      assertEquals("", menu.names[1]);

      for (int i = 1; i < 5; i++) {
         menu.saveScore("hrac" + i, 100 * i);
      }
      // Six scores compete for five rows (400, 300, 300, 200, 100, 50). The 50 drops out, and on
      // the 300 tie the earlier pepa stays above hrac3.
      menu.saveScore("posledni", 50);
      // Replacing the array before reload shows the table is refilled from storage, not kept in
      // memory.
      menu.names = new String[5];
      menu.reload();
      String[] names = {"hrac4", "pepa", "hrac3", "hrac2", "hrac1"};
      for (int i = 0; i < 5; i++) {
         assertEquals(names[i], menu.names[i]);
      }
   }

   @Test
   public void helpTextWrapsWithinTheScreenAndScrolls() {
      Vector lines = menu.helpLines;
      StringBuffer text = new StringBuffer();
      for (int i = 0; i < lines.size(); i++) {
         String line = (String) lines.elementAt(i);
         // Each wrapped line must leave six pixels of margin.
         assertTrue(line, ShuttleMidlet.textWidth(line) <= menu.getWidth() - 6);
         text.append(i > 0 ? " " : "").append(line);
      }
      assertEquals(ShuttleMidlet.HELP_TEXT, text.toString());
      open(3);
      // A hundred presses overshoot, so scroll must stop where the last rows fill the screen; for
      // example, 20 lines with room for 10 rows stop at 10.
      press(Canvas.KEY_NUM8, 100);
      assertEquals(lines.size() - (menu.getHeight() - 6) / GameSettings.ROW_HEIGHT, menu.scroll);
   }

   @Test
   public void galleryBrowsesOnlyTheUnlockedPictures() {
      // With two pictures unlocked, right past index 1 goes to -1 instead of a locked picture, and
      // left from -1 returns to index 1.
      GameSettings.unlocked = 2;
      open(4);
      press(Canvas.KEY_NUM6, 2);
      assertEquals(1, menu.picture);
      assertNotNull(ShuttleMidlet.currentImage);
      press(Canvas.KEY_NUM6, 1);
      assertEquals(-1, menu.picture);
      press(Canvas.KEY_NUM4, 1);
      assertEquals(1, menu.picture);
   }
}
