// Device stand-in for the phone's Nokia UI API, which no registry serves: only the member that
// babes_shuttle calls.
package com.nokia.mid.ui;

public interface DirectGraphics {
   void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
