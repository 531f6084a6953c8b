/*
 * Walks the main menu by key presses, entering each screen in turn and leaving it with key code
 * -7. It then ends the midlet from entry 7 and checks that its shared static references are
 * cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
   @Test
   public void menuOpensEachScreenAndKonecEndsTheMidlet() throws Exception {
      Boot.start();
      GameSettings menu = ShuttleMidlet.gameScreen;
      assertSame(menu, Boot.shown(GameSettings.class));
      assertEquals(GameSettings.SCREEN_MENU, GameSettings.nextScreen);
      int[] screens = {GameSettings.SCREEN_SETTINGS, GameSettings.SCREEN_HELP, GameSettings.SCREEN_GALLERY,
         GameSettings.SCREEN_SCORE, GameSettings.SCREEN_AUTHORS};
      for (int i = 0; i < screens.length; i++) {
         // pokracovat is hidden with no game left paused, so down goes from nova hra to nastaveni.
         for (int k = 0; k <= i; k++) {
            menu.keyPressed(Canvas.KEY_NUM8);
         }
         // Reaching i + 2 needs one more press on each pass, so each return to the menu starts
         // again from the same entry.
         assertEquals(i + 2, menu.cursor);
         menu.keyPressed(Canvas.KEY_NUM5);
         assertEquals(screens[i], GameSettings.nextScreen);
         menu.keyPressed(-7);
         assertEquals(GameSettings.SCREEN_MENU, GameSettings.nextScreen);
      }
      // One press up lands on entry 7, whose selection ends the midlet.
      menu.keyPressed(Canvas.KEY_NUM2);
      assertEquals(7, menu.cursor);
      menu.serviceRepaints();
      menu.keyPressed(Canvas.KEY_NUM5);
      assertNull(ShuttleMidlet.instance);
      assertNull(ShuttleMidlet.imageBank);
   }
}
