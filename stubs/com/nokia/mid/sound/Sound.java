// Device stand-in for the phone's Nokia UI API, which no registry serves: only the members that
// babes_shuttle calls. It keeps its state like the phone's player and makes no noise.
package com.nokia.mid.sound;

public class Sound {
   // The phone's state numbers: 0 playing, 1 stopped, 3 released.
   private int state;

   public Sound(byte[] data, int type) {
      init(data, type);
   }

   public void init(byte[] data, int type) {
      state = 1;
   }

   public int getState() {
      return state;
   }

   public void setGain(int gain) {
   }

   public void play(int loop) {
      state = 0;
   }

   public void stop() {
      if (state == 0) state = 1;
   }

   public void release() {
      state = 3;
   }
}
