import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Boots the MIDlet inside MicroEmulator in this JVM; each test class runs in a JVM of its own.
 */
class Boot {
   static void start() throws InterruptedException {
      if (ShuttleMidlet.instance == null) {
         Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ShuttleMidlet"});
      }
      shown(GameSettings.class);
   }

   /**
    * The emulator changes screens on its own thread: waits until one of the type shows.
    */
   static Displayable shown(Class type) throws InterruptedException {
      Displayable current = null;
      for (int i = 0; i < 100 && !type.isInstance(current); i++) {
         Thread.sleep(20);
         current = Display.getDisplay(ShuttleMidlet.instance).getCurrent();
      }
      return current;
   }
}
