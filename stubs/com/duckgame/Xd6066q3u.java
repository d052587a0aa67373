/*
 * Stand-in for the protector's runtime, which registers AdsManager's native methods at run time.
 * The runtime can't be had: this registers nothing, so that AdsManager's class loads and its
 * native methods stay unlinked.
 */
package com.duckgame;

public class Xd6066q3u {

    public static void xf2f7yu19ghg0yclasses2bivzFLn(int index) {
    }
}
