// Device stand-in for the phone's Nokia UI API, which no registry serves: only the member that
// babes_shuttle calls. There is no vibra motor here, so it does nothing.
package com.nokia.mid.ui;

public class DeviceControl {
   public static void startVibra(int frequency, long duration) {
   }
}
