// Device stand-in for the phone's Nokia UI API, which no registry serves: only the member that
// babes_shuttle calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
   /**
    * The polygon is filled row by row on the plain Graphics (even-odd rule, each row sampled at its
    * centre); the alpha byte of the colour is dropped.
    */
   public static DirectGraphics getDirectGraphics(final Graphics graphics) {
      return new DirectGraphics() {
         public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
            int color = graphics.getColor();
            graphics.setColor(argbColor & 0xffffff);
            int top = Integer.MAX_VALUE;
            int bottom = Integer.MIN_VALUE;
            for (int i = 0; i < nPoints; i++) {
               top = Math.min(top, yPoints[yOffset + i]);
               bottom = Math.max(bottom, yPoints[yOffset + i]);
            }
            int[] crossings = new int[nPoints];
            for (int y = top; y < bottom; y++) {
               int count = 0;
               for (int i = 0; i < nPoints; i++) {
                  int j = (i + 1) % nPoints;
                  int x1 = xPoints[xOffset + i];
                  int y1 = yPoints[yOffset + i];
                  int x2 = xPoints[xOffset + j];
                  int y2 = yPoints[yOffset + j];
                  if ((y1 <= y) != (y2 <= y)) {
                     int x = x1 + (2 * (y - y1) + 1) * (x2 - x1) / (2 * (y2 - y1));
                     int k = count++;
                     for (; k > 0 && crossings[k - 1] > x; k--) {
                        crossings[k] = crossings[k - 1];
                     }
                     crossings[k] = x;
                  }
               }
               for (int k = 0; k + 1 < count; k += 2) {
                  graphics.fillRect(crossings[k], y, crossings[k + 1] - crossings[k], 1);
               }
            }
            graphics.setColor(color);
         }
      };
   }
}
