import javax.microedition.lcdui.Image;

/**
 * The shared images, each loaded from /bN.png on first use: 0 the font sheet, 1 the digit strip,
 * 2 the boss, 3 the shot, 4 the bonus, 5 the enemy, 6 the ship.
 */
public class ImageBank {
   private Image[] images = new Image[7];

   public Image getImage(int index) {
      if (images[index] == null) {
         images[index] = ShuttleMidlet.loadImage("/b" + index + ".png");
      }
      return images[index];
   }

   public void release() {
      for (int i = 0; i < images.length; i++) {
         images[i] = null;
      }
   }
}
