/*
 * Part of the stand-in for the int[]-based Android filter library (com.jabistudio.androidjhlabs):
 * runs one of the served com.jhlabs.image filters, which work on BufferedImage, over ARGB pixels.
 */
package com.jabistudio.androidjhlabs.filter;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

final class IntArrayFilter {

    private IntArrayFilter() {
    }

    static int[] filter(BufferedImageOp op, int[] src, int width, int height) {
        BufferedImage in = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        in.setRGB(0, 0, width, height, src, 0, width);
        BufferedImage out = op.filter(in, null);
        return out.getRGB(0, 0, out.getWidth(), out.getHeight(), null, 0, out.getWidth());
    }
}
