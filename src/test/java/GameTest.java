/*
 * Drives GameCanvas inside the emulator. Each test starts a new game from the menu, stops its loop
 * and waits for it, so that only the test calls step, and removes the random enemies. Tests then
 * place enemies with set directions, send key codes through keyPressed and step by chosen
 * milliseconds, checking grid cells, lives, score, messages and state. Score and level are static
 * in ShuttleMidlet, and starting a new game resets them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class GameTest {
   static final int N = GameCanvas.N;
   GameCanvas game;

   /**
    * A new game from the menu, its loop stopped so that the test runs each step, without enemies.
    */
   @Before
   public void newGame() throws Exception {
      Boot.start();
      ShuttleMidlet.gameScreen.choose(0);
      game = ShuttleMidlet.gameCanvas;
      game.stop(true);
      game.flyers.removeAllElements();
   }

   SpriteEntity enemy(int x, int y, int direction) {
      // Places the enemy at the centre of cell (x, y).
      SpriteEntity enemy = game.spawn(SpriteEntity.TYPE_ENEMY, y * N + x);
      enemy.direction = direction;
      game.flyers.addElement(enemy);
      return enemy;
   }

   void press(int keyCode, int times) {
      for (int i = 0; i < times; i++) {
         game.keyPressed(keyCode);
      }
   }

   @Test
   public void closedTrailClaimsTheRegionWithoutEnemies() {
      // The enemy sits right of the future trail, so its region must stay sea.
      enemy(30, 30, 4);
      press(Canvas.KEY_NUM6, 1);
      // The ship starts at the middle of the top edge and takes one step right.
      assertEquals(N / 2 + 1, GameCanvas.cellOf(game.ship));
      press(Canvas.KEY_NUM8, 2);
      assertTrue(game.onSea);
      assertEquals(GameCanvas.TRAIL, game.grid[N + 21]);
      // Down to the bottom edge, which is land, so the trail closes.
      press(Canvas.KEY_NUM8, N - 3);
      // the trail (38 cells) and the 20 x 38 cells left of it; the enemy's side stays sea
      assertEquals(38 + 20 * 38, ShuttleMidlet.score);
      assertEquals(GameCanvas.LAND, game.grid[N + 21]);
      assertEquals(GameCanvas.LAND, game.grid[10 * N + 5]);
      assertEquals(GameCanvas.SEA, game.grid[10 * N + 30]);
      assertFalse(game.onSea);
   }

   @Test
   public void enemyBouncesOffLand() {
      SpriteEntity enemy = enemy(1, 10, 4);
      game.step(GameCanvas.STEP_MS);
      // At column 1 the left neighbour is border land, so up-left (4) flips to up-right (5), and
      // the enemy moves from (1, 10) to (2, 9).
      assertEquals(5, enemy.direction);
      assertEquals(9 * N + 2, GameCanvas.cellOf(enemy));
   }

   @Test
   public void enemyOnTheTrailCostsALifeAndClearsTheTrail() {
      press(Canvas.KEY_NUM8, 3);
      // Heading up-left from (21, 3), the enemy steps onto the trail cell (20, 2).
      enemy(21, 3, 4);
      game.step(GameCanvas.STEP_MS);
      assertEquals(ShuttleMidlet.MAX_LIVES - 1, game.lives);
      assertEquals(ShuttleMidlet.MSG_LIFE_LOST, game.message);
      assertEquals(GameCanvas.SEA, game.grid[2 * N + 20]);
      // The ship is back on its last land cell, where it started.
      assertEquals(N / 2, GameCanvas.cellOf(game.ship));
   }

   @Test
   public void lastLifeLostToTimeShowsTheNameForm() throws Exception {
      game.lives = 1;
      // Less than one step is left, so the next step runs out of time on the last life.
      game.timeLeft = 50;
      ShuttleMidlet.score = 123;
      game.step(GameCanvas.STEP_MS);
      assertEquals(ShuttleMidlet.MSG_GAME_OVER, game.message);
      // The message ends, so gameOver runs. The form appears on the emulator's thread, hence
      // Boot.shown.
      game.step(GameCanvas.MESSAGE_MS);
      assertNull(ShuttleMidlet.gameCanvas);
      NameEntryForm form = (NameEntryForm) Boot.shown(NameEntryForm.class);
      assertEquals(123, form.score);
   }

   @Test
   public void wonLevelUnlocksItsPictureAndStartsTheNextLevel() {
      GameSettings.unlocked = 0;
      // Straight down with no enemies: no sea is reachable, so the whole field becomes land and
      // the level is won.
      press(Canvas.KEY_NUM8, N - 1);
      assertEquals(GameCanvas.STATE_WON, game.state);
      // Reset so that only the stored record can bring the count back.
      GameSettings.unlocked = 0;
      ShuttleMidlet.gameScreen.load(3);
      assertEquals(1, GameSettings.unlocked);
      // Any key in the won state starts the next level.
      press(Canvas.KEY_NUM5, 1);
      assertEquals(2, ShuttleMidlet.getLevelNumber());
      assertEquals(ShuttleMidlet.STATE_PLAYING, game.state);
      // Level number 2 brings three enemies, plus the boss at the end.
      assertEquals(4, game.flyers.size());
      assertSame(game.boss, game.flyers.lastElement());
   }

   @Test
   public void shotCostsALifeOnlyWithoutTheShield() {
      // The ship stands on sea at (20, 2), and the shot just below it moves up into it.
      press(Canvas.KEY_NUM8, 2);
      game.shot = game.spawn(SpriteEntity.TYPE_SHOT, 3 * N + 20);
      game.shot.direction = SpriteEntity.DIR_UP;
      game.ship.activateShield();
      game.step(GameCanvas.STEP_MS);
      assertNull(game.shot);
      assertEquals(ShuttleMidlet.MAX_LIVES, game.lives);
      game.ship.clearShield();
      game.shot = game.spawn(SpriteEntity.TYPE_SHOT, 3 * N + 20);
      game.shot.direction = SpriteEntity.DIR_UP;
      game.step(GameCanvas.STEP_MS);
      assertEquals(ShuttleMidlet.MAX_LIVES - 1, game.lives);
   }

   @Test
   public void eachBonusTakenDoesWhatItSaysAndTheShieldRunsOut() {
      int[] scores = {50, 500, 0, 0, 0};
      for (int kind = 0; kind < 5; kind++) {
         int score = ShuttleMidlet.score;
         int lives = game.lives;
         int time = game.timeLeft;
         // Spawned on the ship's own cell, so the step picks it up at once.
         game.bonus = game.spawn(SpriteEntity.TYPE_BONUS, N / 2);
         game.bonusKind = kind;
         game.step(GameCanvas.STEP_MS);
         assertNull(game.bonus);
         assertEquals(scores[kind], ShuttleMidlet.score - score);
         assertEquals(kind == 2 ? 1 : 0, game.lives - lives);
         // The step takes STEP_MS off the clock before the time bonus adds its 15 s.
         assertEquals((kind == 3 ? GameCanvas.TIME_BONUS_MS : 0) - GameCanvas.STEP_MS, game.timeLeft - time);
         assertEquals(kind == 4, game.ship.shielded);
      }
      // Running out the ship's timer ends the shield.
      game.step(SpriteEntity.MAX_TIMER);
      game.step(GameCanvas.STEP_MS);
      assertFalse(game.ship.shielded);
   }

   @Test
   public void softKeyPausesUntilPokracovatAndAKey() throws Exception {
      SpriteEntity enemy = enemy(10, 10, 6);
      // The soft key pauses the game and shows the menu, where continue is offered.
      game.keyPressed(-6);
      assertSame(ShuttleMidlet.gameScreen, Boot.shown(GameSettings.class));
      assertTrue(ShuttleMidlet.gameScreen.shown(1));
      ShuttleMidlet.gameScreen.choose(1);
      // Still paused, so the step moves nothing.
      game.step(GameCanvas.STEP_MS);
      assertEquals(10 * N + 10, GameCanvas.cellOf(enemy));
      // Key 5 only resumes play; the next step moves the enemy down-right.
      press(Canvas.KEY_NUM5, 1);
      game.step(GameCanvas.STEP_MS);
      assertEquals(11 * N + 11, GameCanvas.cellOf(enemy));
   }
}
