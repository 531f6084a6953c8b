/*
 * Wraps an LCDUI Sprite with a center position, movement in eight directions, countdown timers and
 * a box collision test. x and y are the center; updateBounds places the sprite's top-left from
 * them and derives left, top, width and height, and collidesWith offsets each entity's
 * collisionBox by that left/top corner. update subtracts elapsed time from the shield and life
 * timers. While shielded, drawSprite paints a ring and widens the box by 4 pixels.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class SpriteEntity {
   public static final int TYPE_PLAYER = 0;
   public static final int TYPE_ENEMY = 1;
   public static final int TYPE_BULLET = 2;
   public static final int TYPE_WALL = 3;
   public static final int TYPE_BONUS = 4;
   public static final int TYPE_BOSS = 5;
   public static final int TYPE_SHOT = 6;
   public static final int TYPE_EXTRA = 7;

   public Sprite sprite;
   public int frameCounter;
   public int x;
   public int y;
   public int offsetY;
   public int moveStep;
   public int frameDelay;
   private int frameTick;
   public int direction;
   public boolean visible;
   public int left;
   public int top;
   public int width;
   public int height;
   /**
    * Scratch rectangles reused by collidesWith instead of allocating new ones on each test.
    */
   private Rect hitBox = new Rect(0, 0, 0, 0);
   private Rect otherHitBox = new Rect(0, 0, 0, 0);
   /**
    * Corner offsets relative to left and top, set through setCollisionBox; all are 0 until set.
    */
   public Rect collisionBox = new Rect(0, 0, 0, 0);
   public static final int DIR_UP = 0;
   public static final int DIR_RIGHT = 1;
   public static final int DIR_DOWN = 2;
   public static final int DIR_LEFT = 3;
   /**
    * Upper limit of the shield timer; START_TIMER is the life timer's starting value.
    */
   public static final int MAX_TIMER = 10000;
   public static final int HALF_TIMER = 1000;
   public static final int START_TIMER = 5000;
   public int lives;
   public int shieldTimer;
   public int lifeTimer;
   public int hitCount;
   public boolean shielded;
   public boolean frozen;
   public boolean dead;

   public SpriteEntity() {
      reset();
      offsetY = 0;
   }

   /**
    * Returns the entity to a blank, invisible state for reuse: no sprite, step 1, life timer at
    * START_TIMER and the shield off. x, y, direction and collisionBox keep their values.
    */
   public void reset() {
      sprite = null;
      moveStep = 1;
      frameDelay = 0;
      frameTick = 0;
      visible = false;
      lives = 0;
      lifeTimer = START_TIMER;
      hitCount = 0;
      frozen = false;
      dead = false;
      clearShield();
   }

   /**
    * Does nothing while invisible or without a sprite. Otherwise updateBounds runs first, and the
    * shielded branch then overrides the box: a 16x16 sprite at x 50 gets a 20x20 box with left 40,
    * so collisions while shielded use the larger box.
    */
   public void drawSprite(Graphics graphics) {
      if (visible && sprite != null) {
         updateBounds();
         sprite.paint(graphics);
         if (shielded) {
            graphics.setColor(0xc0c0);
            int width = sprite.getWidth() + 3;
            int height = sprite.getHeight() + 3;
            graphics.drawArc(x - width / 2 - 1, y - height / 2 - 1, width, height, 0, 360);
            this.width = sprite.getWidth() + 4;
            this.height = sprite.getHeight() + 4;
            left = x - this.width / 2;
            top = y - this.height / 2;
         } else {
            this.width = sprite.getWidth();
            height = sprite.getHeight();
            left = x - this.width / 2;
            top = y - height / 2;
         }
      }
   }

   public void setFrame(int frame) {
      if (sprite != null) sprite.setFrame(frame);
   }

   /**
    * Steps the animation once every frameDelay + 1 calls, so 0 steps on every call and 2 on every
    * third; frameTick is shared with rewindFrame.
    */
   public void advanceFrame() {
      if (frameTick < frameDelay) {
         frameTick++;
      } else {
         frameTick = 0;
         if (sprite != null) sprite.nextFrame();
      }
   }

   public void rewindFrame() {
      if (frameTick < frameDelay) {
         frameTick++;
      } else {
         frameTick = 0;
         if (sprite != null) sprite.prevFrame();
      }
   }

   /**
    * Needs a sprite: with a null sprite this throws NullPointerException, and setPosition, move
    * and moveByDirection all call it. offsetY is zeroed first, so it never shifts the sprite. A
    * 16-wide sprite at x 50 is placed at 42.
    */
   public void updateBounds() {
      offsetY = 0;
      sprite.setPosition(x - sprite.getWidth() / 2, y - sprite.getHeight() / 2 + offsetY);
      width = sprite.getWidth();
      height = sprite.getHeight();
      left = x - width / 2;
      top = y - height / 2;
   }

   public void setPosition(int newX, int newY) {
      x = newX;
      y = newY;
      updateBounds();
   }

   public void move(int dx, int dy) {
      x += dx;
      y += dy;
      updateBounds();
   }

   void setCollisionBox(int x1, int y1, int x2, int y2) {
      collisionBox.x1 = x1;
      collisionBox.y1 = y1;
      collisionBox.x2 = x2;
      collisionBox.y2 = y2;
   }

   /**
    * Uses left and top as last computed, so it reflects the latest updateBounds or drawSprite call
    * on each entity.
    */
   boolean collidesWith(SpriteEntity other) {
      hitBox.set(left + collisionBox.x1, top + collisionBox.y1, left + collisionBox.x2, top + collisionBox.y2);
      otherHitBox.set(other.left + other.collisionBox.x1, other.top + other.collisionBox.y1, other.left + other.collisionBox.x2, other.top + other.collisionBox.y2);
      return hitBox.intersects(otherHitBox);
   }

   /**
    * gameTime is the elapsed time taken off the timers. The life timer counts down only while
    * frozen and stops once it reaches 0 or below; the last step can leave it negative.
    */
   public void update(long gameTime) {
      if (frozen && lifeTimer > 0) {
         lifeTimer = (int) (lifeTimer - gameTime);
      }

      if (shieldTimer > 0) {
         shieldTimer = (int) (shieldTimer - gameTime);
      } else {
         // Runs on every update while shieldTimer is 0 or less, keeping the shield off once its
         // time has expired.
         clearShield();
      }
   }

   /**
    * From any non-negative remaining time the shield ends at exactly MAX_TIMER; for example 3000 +
    * 10000 is capped to 10000.
    */
   public void activateShield() {
      shielded = true;
      shieldTimer += MAX_TIMER;
      if (shieldTimer > MAX_TIMER) {
         shieldTimer = MAX_TIMER;
      }
   }

   public void clearShield() {
      shielded = false;
      shieldTimer = 0;
   }

   public void moveByDirection() {
      // Movement is skipped only when frozen and hitCount is exactly 1. DIR_RIGHT moves toward
      // larger x and DIR_LEFT toward smaller x. Diagonals: 4 is (-x, -y), 5 is (+x, -y), 6 is (+x,
      // +y), 7 is (-x, +y).
      if (!frozen || hitCount != 1) {
         switch (direction) {
            case DIR_UP:
               y -= moveStep;
               break;
            case DIR_RIGHT:
               x += moveStep;
               break;
            case DIR_DOWN:
               y += moveStep;
               break;
            case DIR_LEFT:
               x -= moveStep;
               break;
            case 4:
               x -= moveStep;
               y -= moveStep;
               break;
            case 5:
               x += moveStep;
               y -= moveStep;
               break;
            case 6:
               x += moveStep;
               y += moveStep;
               break;
            case 7:
               x -= moveStep;
               y += moveStep;
         }
         // Keeps the sprite position and box in step with the new center.
         updateBounds();
      }
   }

   /**
    * Reverses the direction: up and down swap, left and right swap, and each diagonal turns to its
    * opposite (4 with 6, 5 with 7). Other values are left unchanged.
    */
   public void turnAround() {
      switch (direction) {
         case DIR_UP:
            direction = DIR_DOWN;
            break;
         case DIR_RIGHT:
            direction = DIR_LEFT;
            break;
         case DIR_DOWN:
            direction = DIR_UP;
            break;
         case DIR_LEFT:
            direction = DIR_RIGHT;
            break;
         case 4:
            direction = 6;
            break;
         case 5:
            direction = 7;
            break;
         case 6:
            direction = 4;
            break;
         case 7:
            direction = 5;
      }
   }

   /**
    * Mirrors a diagonal across one axis: with flipVertical the vertical part flips, so 4 (-x, -y)
    * becomes 7 (-x, +y); otherwise the horizontal part flips, so 4 becomes 5. Straight directions
    * are unchanged.
    */
   public void reverseDiagonal(boolean flipVertical) {
      switch (direction) {
         case 4:
            if (flipVertical) {
               direction = 7;
            } else {
               direction = 5;
            }
            break;
         case 5:
            if (flipVertical) {
               direction = 6;
            } else {
               direction = 4;
            }
            break;
         case 6:
            if (flipVertical) {
               direction = 5;
            } else {
               direction = 7;
            }
            break;
         case 7:
            if (flipVertical) {
               direction = 4;
            } else {
               direction = 6;
            }
      }
   }
}
