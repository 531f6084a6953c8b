/*
 * Plays short effects through the Nokia Sound class and MIDI music through an MMAPI Player, and
 * triggers vibration, each gated by on/off flags and volumes read from the game screen's settings.
 * One Sound object is kept for effects: while it is in state 0, a new effect replaces it only with
 * higher priority, and in any other state a new Sound is built. playMusic stops and closes any
 * existing Player before creating the next one.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
   private Sound sfxSound = null;
   private Player musicPlayer = null;
   private VolumeControl volumeControl = null;
   private ShuttleMidlet game;
   /**
    * Priority of the effect last started; it is reset to 0 when starting an effect fails, so later
    * effects are not blocked by it.
    */
   private volatile int currentSfxPriority = 0;
   private static final byte[] SFX_DATA_1 = {2, 74, 58, -128, 64, 0, -13, 72, 34,
      -61, 76, 53, 2, -84, 34, -64, 0};
   private static final byte[] SFX_DATA_2 = {2, 74, 58, -128, 64, 1, 82, 72, 45, 2,
      113, 73, 24, 32, -44, 18, 114, 0, 0};
   private static final byte[] SFX_DATA_3 = {2, 74, 58, -128, 64, 0, -46, -56, 49, 3,
      -112, 35, 18, -80, 0};
   private static final byte[] MUSIC_DATA_1 = {
      2, 74, 58, 64, 4, 0, 71, 28, 98, 6, 24, 85, -124, -32,
      85, 4, 88, 69, 10, 35, 2, 44, 73, -58, 26, -127, -60,
      24, 97, -124, 24, -127, -122, 21, 97, 56, 21, 65, 22, 17,
      66, 13, 64, -45, 14, 49, 36, 96, 85, -124, -32, 77,
      -123, 96, 69, 0, 0
   };
   private static final byte[] MUSIC_DATA_2 = {
      2, 74, 58, 64, 4, 0, 13, 28, -126, 41, 48, -126, -56, 35, 0, 0
   };

   SoundPlayer() {
      game = ShuttleMidlet.instance;
   }

   private void playSfx(int priority, byte[] data) {
      if (!game.gameScreen.sfxOn) return;

      try {
         if (sfxSound == null || sfxSound.getState() != 0) {
            sfxSound = new Sound(data, 1);
            // Integer division comes first, so volumes 0 to 9 give a gain of 0 and 25 gives 24.
            sfxSound.setGain(game.gameScreen.sfxVolume / 10 * 12);
            sfxSound.play(1);
            currentSfxPriority = priority;
         } else if (priority > currentSfxPriority) {
            sfxSound.stop();
            sfxSound.init(data, 1);
            sfxSound.setGain(game.gameScreen.sfxVolume / 10 * 12);
            sfxSound.play(1);
            currentSfxPriority = priority;
         }
      } catch (Exception e) {
         currentSfxPriority = 0;
      }
   }

   public void playMusic(String resource, int loopCount) {
      // With music off this returns before stopMusic, so any music already playing continues.
      if (!game.gameScreen.musicOn) return;

      stopMusic();
      try {
         // The stream is read as MIDI; realize and prefetch come before the control lookup and
         // start, and the volume is applied after start. A loop count of -1 repeats indefinitely.
         musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(resource), "audio/midi");
         musicPlayer.realize();
         musicPlayer.prefetch();
         volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
         musicPlayer.setLoopCount(loopCount);
         musicPlayer.start();
         volumeControl.setLevel(game.gameScreen.musicVolume);
      } catch (Exception e) {
         System.out.println(e);
      }
   }

   /**
    * Does nothing while music is off or before any Player has supplied a VolumeControl.
    */
   public void setVolume(int volume) {
      if (!game.gameScreen.musicOn) return;

      if (volumeControl != null) {
         volumeControl.setLevel(volume);
      }
   }

   public boolean isMusicPlaying() {
      if (musicPlayer == null) return false;
      // Of the Player states, only STARTED passes this mask.
      return (musicPlayer.getState() & Player.STARTED) == Player.STARTED;
   }

   void vibrate() {
      // Uses both the MIDP Display vibration for 250 ms and the Nokia DeviceControl vibration; if
      // the first call throws, the second is skipped and the exception is ignored.
      if (game.gameScreen.vibrationOn) {
         try {
            Display.getDisplay(game).vibrate(250);
            DeviceControl.startVibra(100, 300L);
         } catch (Exception e) {
         }
      }
   }

   /**
    * Goes through stopMusic, so a playing effect is cut off too.
    */
   void silence() {
      stopMusic();
   }

   void onPause() {
   }

   void stopMusic() {
      // Also cuts off any sound effect in progress. The Player is closed and dropped, so the next
      // playMusic builds a fresh one.
      if (sfxSound != null) {
         sfxSound.stop();
      }
      try {
         if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.deallocate();
            musicPlayer.close();
            musicPlayer = null;
         }
      } catch (Exception e) {
      }
   }

   /**
    * Unlike stopMusic, this frees the Sound and nulls it, so the next playSfx builds a new one.
    */
   void releaseSfx() {
      try {
         if (sfxSound != null) {
            sfxSound.stop();
            sfxSound.release();
            sfxSound = null;
         }
      } catch (Exception e) {
      }
   }

   /**
    * With sfxSound released, playSfx creates a fresh Sound for SFX_DATA_1 at priority 1, provided
    * effects are switched on.
    */
   void restartSfx() {
      stopMusic();
      releaseSfx();
      playSfx(1, SoundPlayer.SFX_DATA_1);
   }

   void onShow() {
   }

   void onResume() {
   }

   void vibrateOnHit() {
      vibrate();
   }

   void onDestroy() {
   }

   void playMenuMusic() {
      // Music already in the started state is not restarted, so moving between screens keeps the
      // current tune playing.
      if (!isMusicPlaying()) {
         playMusic("/m.mid", -1);
      }
   }

   void playGameMusic() {
      if (!isMusicPlaying()) {
         // The same resource as the menu music, but played once instead of looping.
         playMusic("/m.mid", 1);
      }
   }
}
