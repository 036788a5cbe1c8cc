/*
 * Stand-in for the Nokia UI API interface com.nokia.mid.ui.DirectGraphics (a device API that no
 * package registry serves): fillPolygon with an ARGB colour, drawn on the wrapped MIDP Graphics.
 * The polygon is filled row by row (even-odd rule) into a translucent image of its bounding box,
 * which is then drawn over the Graphics, so the colour's alpha blends with what is there.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE, top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            left = Math.min(left, xPoints[i] + xOffset);
            right = Math.max(right, xPoints[i] + xOffset);
            top = Math.min(top, yPoints[i] + yOffset);
            bottom = Math.max(bottom, yPoints[i] + yOffset);
        }
        int w = right - left, h = bottom - top;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        int[] xs = new int[nPoints];
        for (int y = top; y < bottom; y++) {
            // Crossings of the row's centre line with the polygon's edges.
            int n = 0;
            for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                int y1 = yPoints[j] + yOffset, y2 = yPoints[i] + yOffset;
                if ((y1 <= y) != (y2 <= y)) {
                    int x1 = xPoints[j] + xOffset, x2 = xPoints[i] + xOffset;
                    xs[n++] = x1 + (int) ((long) (x2 - x1) * (2 * (y - y1) + 1) / (2 * (y2 - y1)));
                }
            }
            java.util.Arrays.sort(xs, 0, n);
            for (int k = 0; k + 1 < n; k += 2) {
                java.util.Arrays.fill(pixels, (y - top) * w + xs[k] - left, (y - top) * w + xs[k + 1] - left, argbColor);
            }
        }
        g.drawImage(Image.createRGBImage(pixels, w, h, true), left, top, Graphics.TOP | Graphics.LEFT);
    }
}
