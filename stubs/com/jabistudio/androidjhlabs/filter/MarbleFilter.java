/*
 * Stand-in for the int[]-based Android filter library (com.jabistudio.androidjhlabs), which no
 * registry serves: the served com.jhlabs.image.MarbleFilter with its setters, plus the int[] call.
 */
package com.jabistudio.androidjhlabs.filter;

public class MarbleFilter extends com.jhlabs.image.MarbleFilter {

    public int[] filter(int[] src, int width, int height) {
        return IntArrayFilter.filter(this, src, width, height);
    }
}
