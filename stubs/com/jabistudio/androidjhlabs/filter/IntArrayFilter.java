/*
 * Part of the stand-in for the int[]-based Android filter library (com.jabistudio.androidjhlabs):
 * runs one of the served com.jhlabs.image filters, which work on BufferedImage, over ARGB pixels.
 */
package com.jabistudio.androidjhlabs.filter;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

final class IntArrayFilter {

    private IntArrayFilter() {
    }

    /** The filtered pixels, width by height like the source: a filter's larger result is fitted in. */
    static int[] filter(BufferedImageOp op, int[] src, int width, int height) {
        BufferedImage in = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        in.setRGB(0, 0, width, height, src, 0, width);
        BufferedImage out = op.filter(in, null);
        if (out.getWidth() != width || out.getHeight() != height) {
            BufferedImage fitted = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = fitted.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.drawImage(out, 0, 0, width, height, null);
            graphics.dispose();
            out = fitted;
        }
        return out.getRGB(0, 0, width, height, null, 0, width);
    }
}
