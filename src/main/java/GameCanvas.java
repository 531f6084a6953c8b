/*
 * Runs one game of claiming sea: the ship leaves a trail of cells across the sea, and coming back
 * to land turns that trail, plus every sea region no flyer can reach, into land. The level is won
 * at three quarters of the field. The loop thread calls step, which moves the flyers, the boss's
 * shot and the bonus. keyPressed steers the ship or changes state, and both methods are
 * synchronized on the canvas, so a move never lands in the middle of a step. loseLife freezes play
 * for MESSAGE_MS through messageTime, and if that runs out with no lives left, gameOver hands over
 * to the name form.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game screen: a field of CELL_SIZE x CELL_SIZE cells of CELL px under the status bar. Its
 * thread calls step every STEP_MS; the keys steer the ship a cell at a time. Sprite coordinates
 * are pixels inside the field.
 */
public class GameCanvas extends Canvas implements Runnable {
   static final int N = ShuttleMidlet.CELL_SIZE;
   static final int CELL = 4;
   /**
    * Cell kinds stored in grid: only SEA cells become TRAIL, and claim turns SEA and TRAIL into
    * LAND.
    */
   static final int SEA = 0;
   static final int LAND = 1;
   static final int TRAIL = 2;
   /**
    * Sea that an enemy can reach; only claim() uses it.
    */
   static final int REACHED = 3;
   /**
    * A state of this canvas next to ShuttleMidlet's STATE_* values: play stops, and the next key
    * starts the next level.
    */
   static final int STATE_WON = 5;
   /**
    * Pixel height of the status bar; paint shifts the field down by this much.
    */
   static final int STATUS_HEIGHT = 12;
   static final int STEP_MS = 100;
   static final int MESSAGE_MS = 1500;
   static final int TIME_BONUS_MS = 15000;
   /**
    * Texts of the bonus kinds in the order takeBonus applies them (50 points, 500 points, a life,
    * more time, a shield); bonusKind indexes it.
    */
   static final String[] BONUSES = {ShuttleMidlet.BONUS_50, ShuttleMidlet.BONUS_500, ShuttleMidlet.BONUS_LIFE,
      ShuttleMidlet.BONUS_TIME, ShuttleMidlet.BONUS_SHIELD};

   /**
    * One byte per cell, row by row: cell i is column i % N, row i / N.
    */
   byte[] grid = new byte[N * N];
   /**
    * Work stack of claim's flood fill. N * N slots are enough because reach marks a cell REACHED
    * before pushing it, so no cell is pushed twice.
    */
   int[] stack = new int[N * N];
   int stackSize;
   /**
    * Count of LAND cells, border included; paint shows it as a percentage and claim checks it
    * against three quarters.
    */
   int claimed;
   int lives = ShuttleMidlet.MAX_LIVES;
   int state;
   /**
    * Milliseconds until time runs out and a life is lost; refilled on each lost life and each new
    * level.
    */
   int timeLeft;
   /**
    * Counts down every step; a bonus appears once it reaches zero while none is out.
    */
   int bonusDelay;
   int bonusKind;
   int bonusTextTime;
   /**
    * While positive, step does nothing but count it down, so the field stays frozen while message
    * shows.
    */
   int messageTime;
   String message;
   /**
    * Where the ship last stood on land; a lost life brings it back there.
    */
   int homeX;
   int homeY;
   /**
    * True while the ship is off land; only then can flyers touching the trail or the ship cost a
    * life.
    */
   boolean onSea;
   /**
    * Volatile because stop clears it from another thread and run must see the change.
    */
   volatile boolean running = true;
   Thread thread;
   Image picture;
   SpriteEntity ship;
   SpriteEntity boss;
   SpriteEntity shot;
   SpriteEntity bonus;
   /**
    * The enemies, and the boss last when there is one.
    */
   Vector flyers = new Vector();

   GameCanvas() {
      ShuttleMidlet.score = 0;
      ShuttleMidlet.level = 0;
      startLevel();
      thread = new Thread(this);
      thread.start();
   }

   void startLevel() {
      for (int i = 0; i < N * N; i++) {
         int x = i % N;
         int y = i / N;
         grid[i] = (byte) (x == 0 || y == 0 || x == N - 1 || y == N - 1 ? LAND : SEA);
      }
      // The border is land: four sides of N cells with the four corners counted twice, so 4N - 4
      // (156 for N = 40).
      claimed = 4 * N - 4;
      picture = ShuttleMidlet.loadNumberedImage(ShuttleMidlet.level % 8);
      // Cell N / 2 is the middle of the top row, on the border land.
      ship = spawn(SpriteEntity.TYPE_PLAYER, N / 2);
      homeX = ship.x;
      homeY = ship.y;
      onSea = false;
      flyers.removeAllElements();
      // One enemy more than the level number, each placed on a random sea cell.
      for (int i = 0; i <= ShuttleMidlet.getLevelNumber(); i++) {
         flyers.addElement(spawn(SpriteEntity.TYPE_ENEMY, randomSea()));
      }
      boss = null;
      if (ShuttleMidlet.getLevelNumber() >= 2) {
         boss = spawn(SpriteEntity.TYPE_BOSS, randomSea());
         flyers.addElement(boss);
      }
      shot = null;
      bonus = null;
      // The level time is multiplied by 1000, so it is taken in seconds and stored here in ms.
      timeLeft = ShuttleMidlet.instance.getLevelTime() * 1000;
      bonusDelay = ShuttleMidlet.instance.rollBonusDelay();
      state = ShuttleMidlet.STATE_PLAYING;
      ShuttleMidlet.soundPlayer.playGameMusic();
   }

   /**
    * Players and enemies get their own images; bosses, shots and bonuses use image bank slots 2, 3
    * and 4. The start direction, from 4 upward, is one of the diagonal codes that fly reads.
    */
   SpriteEntity spawn(int type, int cell) {
      Image image;
      if (type == SpriteEntity.TYPE_PLAYER) {
         image = ShuttleMidlet.getShipImage(0);
      } else if (type == SpriteEntity.TYPE_ENEMY) {
         image = ShuttleMidlet.getEnemyImage(0);
      } else {
         image = ShuttleMidlet.imageBank.getImage(type == SpriteEntity.TYPE_BOSS ? 2 : type == SpriteEntity.TYPE_SHOT ? 3 : 4);
      }
      SpriteEntity entity = new SpriteEntity();
      entity.sprite = new Sprite(image);
      entity.visible = true;
      entity.moveStep = CELL;
      entity.direction = 4 + ShuttleMidlet.randomBelow(4);
      entity.setCollisionBox(0, 0, image.getWidth(), image.getHeight());
      // Centre of the cell in field pixels: cell 2N + 3 gives x = 3 * 4 + 2 = 14, y = 2 * 4 + 2 =
      // 10.
      entity.setPosition(cell % N * CELL + CELL / 2, cell / N * CELL + CELL / 2);
      return entity;
   }

   /**
    * Draws random cells until it finds a SEA cell, so the field must still hold at least one.
    */
   int randomSea() {
      int cell;
      do {
         cell = ShuttleMidlet.randomBelow(N * N);
      } while (grid[cell] != SEA);
      return cell;
   }

   /**
    * Inverse of spawn's placement: x = 14, y = 10 gives row 2, column 3, cell 2N + 3.
    */
   static int cellOf(SpriteEntity entity) {
      return entity.y / CELL * N + entity.x / CELL;
   }

   /**
    * Each pass advances the game by a fixed STEP_MS, however long the step and the paint took.
    */
   public void run() {
      while (running) {
         step(STEP_MS);
         repaint();
         try {
            Thread.sleep(STEP_MS);
         } catch (InterruptedException e) {
         }
      }
   }

   /**
    * Ends the loop; wait also waits for its thread to finish.
    */
   void stop(boolean wait) {
      running = false;
      // gameOver calls this from the loop thread itself, where joining would wait for ever.
      if (wait && thread != Thread.currentThread()) {
         try {
            thread.join();
         } catch (InterruptedException e) {
         }
      }
   }

   void pause() {
      if (state == ShuttleMidlet.STATE_PLAYING) state = ShuttleMidlet.STATE_PAUSED;
   }

   protected void hideNotify() {
      pause();
   }

   /**
    * Order within a step: the message countdown, the timers and the ship, the time-out, the flyers
    * and their hits, the boss's shot, then bonus spawn and pickup. Only the time-out ends the step
    * early; other hits let the step carry on.
    */
   synchronized void step(int ms) {
      if (state != ShuttleMidlet.STATE_PLAYING) return;
      if (messageTime > 0) {
         messageTime -= ms;
         if (messageTime <= 0) {
            message = null;
            // Game over waits until the last message has been shown.
            if (lives == 0) gameOver();
         }
         return;
      }
      timeLeft -= ms;
      bonusDelay -= ms;
      bonusTextTime -= ms;
      ship.update(ms);
      if (timeLeft <= 0) {
         loseLife(ShuttleMidlet.MSG_TIME_UP);
         return;
      }
      for (int i = 0; i < flyers.size(); i++) {
         SpriteEntity flyer = (SpriteEntity) flyers.elementAt(i);
         fly(flyer);
         // A flyer on any trail cell cuts the trail. More hits in the same step cost nothing,
         // because hit ignores them while messageTime is set.
         if (onSea && (grid[cellOf(flyer)] == TRAIL || flyer.collidesWith(ship))) hit();
      }
      // The boss fires only when randomBelow(20) gives 0, and only while no shot is out.
      if (boss != null && shot == null && ShuttleMidlet.randomBelow(20) == 0) fire();
      if (shot != null) {
         shot.moveByDirection();
         // A shot vanishes on the first land cell it enters.
         if (grid[cellOf(shot)] == LAND) {
            shot = null;
         } else if (shot.collidesWith(ship)) {
            shot = null;
            hit();
         }
      }
      if (bonus == null && bonusDelay <= 0) {
         bonus = spawn(SpriteEntity.TYPE_BONUS, randomSea());
         bonusKind = ShuttleMidlet.randomBelow(BONUSES.length);
      }
      if (bonus != null && ship.collidesWith(bonus)) takeBonus();
   }

   /**
    * One diagonal step, bouncing off land: land beside turns the horizontal part, land above or
    * below the vertical part, and land only on the diagonal both.
    */
   void fly(SpriteEntity flyer) {
      int cell = cellOf(flyer);
      // Directions 5 and 6 head right, 4 and 7 left; 6 and 7 head down, 4 and 5 up. The neighbour
      // indexes stay inside the grid because the flyer is on sea, which never touches the edge.
      int dx = flyer.direction == 5 || flyer.direction == 6 ? 1 : -1;
      int dy = flyer.direction >= 6 ? N : -N;
      boolean side = grid[cell + dx] == LAND;
      boolean ahead = grid[cell + dy] == LAND;
      // An enemy at column 1 heading 4 (up-left) has border land beside it, so the horizontal part
      // flips and it heads 5 (up-right).
      if (side) flyer.reverseDiagonal(false);
      if (ahead) flyer.reverseDiagonal(true);
      if (!side && !ahead && grid[cell + dx + dy] == LAND) flyer.turnAround();
      int x = flyer.x;
      int y = flyer.y;
      flyer.moveByDirection();
      // If the move still ends on land, as in a corner, the flyer keeps its new direction but
      // stays put this step.
      if (grid[cellOf(flyer)] == LAND) flyer.setPosition(x, y);
   }

   void fire() {
      // Aims along whichever axis has the larger gap to the ship, with ties going vertical: dx =
      // 10, dy = -30 shoots up.
      shot = spawn(SpriteEntity.TYPE_SHOT, cellOf(boss));
      int dx = ship.x - boss.x;
      int dy = ship.y - boss.y;
      if (Math.abs(dx) > Math.abs(dy)) {
         shot.direction = dx > 0 ? SpriteEntity.DIR_RIGHT : SpriteEntity.DIR_LEFT;
      } else {
         shot.direction = dy > 0 ? SpriteEntity.DIR_DOWN : SpriteEntity.DIR_UP;
      }
   }

   void takeBonus() {
      if (bonusKind == 0) ShuttleMidlet.score += 50;
      if (bonusKind == 1) ShuttleMidlet.score += 500;
      if (bonusKind == 2) lives++;
      if (bonusKind == 3) timeLeft += TIME_BONUS_MS;
      if (bonusKind == 4) ship.activateShield();
      // The bonus text shows for MESSAGE_MS; the next bonus waits a freshly rolled delay.
      bonusTextTime = MESSAGE_MS;
      bonus = null;
      bonusDelay = ShuttleMidlet.instance.rollBonusDelay();
   }

   void hit() {
      // A shielded ship is immune, and a hit while a message shows is ignored, so one contact
      // never costs two lives.
      if (!ship.shielded && messageTime <= 0) loseLife(ShuttleMidlet.MSG_LIFE_LOST);
   }

   /**
    * The trail turns back into sea, the ship returns to the last land cell it stood on and the
    * timer refills, while the flyers keep their places. The message then freezes step for
    * MESSAGE_MS.
    */
   void loseLife(String text) {
      lives--;
      // With no lives left, the game-over text replaces the cause.
      message = lives > 0 ? text : ShuttleMidlet.MSG_GAME_OVER;
      messageTime = MESSAGE_MS;
      ShuttleMidlet.soundPlayer.vibrateOnHit();
      ShuttleMidlet.soundPlayer.restartSfx();
      for (int i = 0; i < N * N; i++) {
         if (grid[i] == TRAIL) grid[i] = SEA;
      }
      ship.setPosition(homeX, homeY);
      onSea = false;
      shot = null;
      timeLeft = ShuttleMidlet.instance.getLevelTime() * 1000;
   }

   void gameOver() {
      state = ShuttleMidlet.STATE_OVER;
      stop(false);
      // Clearing this hides the menu's continue item.
      ShuttleMidlet.gameCanvas = null;
      Display.getDisplay(ShuttleMidlet.instance).setCurrent(new NameEntryForm(ShuttleMidlet.score));
   }

   /**
    * Moves the ship one cell; off the field it stays. On the sea it leaves a trail, and back on land
    * the trail closes.
    */
   void steer(int direction) {
      int x = ship.x;
      int y = ship.y;
      ship.direction = direction;
      ship.moveByDirection();
      // Bounds are checked in field pixels; a move past the edge is undone.
      if (ship.x < 0 || ship.y < 0 || ship.x >= N * CELL || ship.y >= N * CELL) {
         ship.setPosition(x, y);
         return;
      }
      int cell = cellOf(ship);
      // Moving onto the ship's own trail changes nothing.
      if (grid[cell] == SEA) {
         grid[cell] = TRAIL;
         onSea = true;
      } else if (grid[cell] == LAND) {
         if (onSea) claim();
         onSea = false;
         // Any land cell becomes the new return point, even when no trail was closed.
         homeX = ship.x;
         homeY = ship.y;
      }
   }

   /**
    * The trail and every sea region that no enemy can reach become land; each cell taken scores
    * one. Three quarters of the field claimed wins the level.
    */
   void claim() {
      // Floods outward from each flyer's cell in four directions, marking each sea cell it reaches
      // as REACHED; TRAIL and LAND stop the fill.
      for (int i = 0; i < flyers.size(); i++) {
         reach(cellOf((SpriteEntity) flyers.elementAt(i)));
         while (stackSize > 0) {
            int cell = stack[--stackSize];
            reach(cell - 1);
            reach(cell + 1);
            reach(cell - N);
            reach(cell + N);
         }
      }
      int taken = 0;
      // SEA cells left unmarked are cut off from every flyer, so they become land along with the
      // trail; marked cells go back to SEA.
      for (int i = 0; i < N * N; i++) {
         if (grid[i] == SEA || grid[i] == TRAIL) {
            grid[i] = LAND;
            taken++;
         } else if (grid[i] == REACHED) {
            grid[i] = SEA;
         }
      }
      claimed += taken;
      ShuttleMidlet.score += taken;
      // Integer form of claimed / (N * N) >= 3/4; for N = 40 that is 1200 of 1600 cells.
      if (claimed * 4 >= N * N * 3) {
         state = STATE_WON;
         // Winning level L unlocks gallery pictures up to index L % 8, never lowering the count;
         // record 3 stores it.
         GameSettings.unlocked = Math.max(GameSettings.unlocked, ShuttleMidlet.level % 8 + 1);
         ShuttleMidlet.gameScreen.save(3);
      }
   }

   /**
    * The sea never touches the field's edge, so a sea cell's neighbours all lie inside it.
    */
   void reach(int cell) {
      if (grid[cell] == SEA) {
         grid[cell] = REACHED;
         stack[stackSize++] = cell;
      }
   }

   protected synchronized void keyPressed(int keyCode) {
      // A soft key pauses the game and shows the menu. Another key in the paused state only
      // resumes the game, and any key in the won state starts the next level.
      if (GameSettings.isSoftKey(keyCode)) {
         pause();
         GameSettings.nextScreen = GameSettings.SCREEN_MENU;
         Display.getDisplay(ShuttleMidlet.instance).setCurrent(ShuttleMidlet.gameScreen);
      } else if (state == ShuttleMidlet.STATE_PAUSED) {
         state = ShuttleMidlet.STATE_PLAYING;
         ShuttleMidlet.soundPlayer.playGameMusic();
      } else if (state == STATE_WON) {
         ShuttleMidlet.incrementLevel();
         startLevel();
      } else if (state == ShuttleMidlet.STATE_PLAYING && messageTime <= 0) {
         int direction = GameSettings.direction(this, keyCode);
         if (direction >= 0) steer(direction);
      }
      repaint();
   }

   protected void keyRepeated(int keyCode) {
      // Holding a key keeps steering one cell per repeat.
      keyPressed(keyCode);
   }

   protected void paint(Graphics graphics) {
      int width = getWidth();
      int height = getHeight();
      // Centres the field horizontally.
      int left = (width - N * CELL) / 2;
      graphics.setClip(0, 0, width, height);
      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);
      // Status bar: score, lives, level number, and the claimed share in percent (1200 of 1600
      // cells shows 75).
      ShuttleMidlet.drawDigits(String.valueOf(ShuttleMidlet.score), 2, 2, graphics);
      ShuttleMidlet.drawDigits(String.valueOf(lives), 64, 2, graphics);
      ShuttleMidlet.drawDigits(String.valueOf(ShuttleMidlet.getLevelNumber()), 96, 2, graphics);
      ShuttleMidlet.drawDigits(String.valueOf(claimed * 100 / (N * N)), width - 20, 2, graphics);
      graphics.translate(left, STATUS_HEIGHT);
      graphics.setClip(0, 0, N * CELL, N * CELL);
      // The level picture lies under the whole field. LAND cells are left unpainted so the picture
      // shows through, while sea is painted dark blue and trail white.
      if (picture != null) graphics.drawImage(picture, 0, 0, ShuttleMidlet.ANCHOR_TOP_LEFT);
      for (int i = 0; i < N * N; i++) {
         if (grid[i] != LAND) {
            graphics.setColor(grid[i] == TRAIL ? 0xffffff : 0x000060);
            graphics.fillRect(i % N * CELL, i / N * CELL, CELL, CELL);
         }
      }
      for (int i = 0; i < flyers.size(); i++) {
         ((SpriteEntity) flyers.elementAt(i)).drawSprite(graphics);
      }
      if (shot != null) shot.drawSprite(graphics);
      if (bonus != null) bonus.drawSprite(graphics);
      ship.drawSprite(graphics);
      graphics.translate(-left, -STATUS_HEIGHT);
      // Only one set of texts shows: the pause texts first, then the won texts, then a message,
      // then a bonus text.
      String[] texts = {};
      if (state == ShuttleMidlet.STATE_PAUSED) {
         texts = new String[] {ShuttleMidlet.LABEL_PAUSE, ShuttleMidlet.MSG_PRESS_KEY};
      } else if (state == STATE_WON) {
         texts = new String[] {ShuttleMidlet.MSG_SUCCESS, ShuttleMidlet.MSG_GALLERY, ShuttleMidlet.MSG_PRESS_KEY};
      } else if (message != null) {
         texts = new String[] {message};
      } else if (bonusTextTime > 0) {
         texts = new String[] {BONUSES[bonusKind]};
      }
      for (int i = 0; i < texts.length; i++) {
         graphics.setClip(0, 0, width, height);
         // Centres the texts 30 px apart around the middle: three texts sit at -30, 0 and 30, and
         // one text sits at 0.
         ShuttleMidlet.drawBubble(graphics, texts[i], width, height, 0, (2 * i + 1 - texts.length) * 15, false);
      }
   }
}
