/*
 * Maps a name to a stable opaque color: up to two leading ASCII characters are hashed, the hash
 * sets the hue, and saturation and value stay fixed. colorForNameScaled multiplies the RGB
 * channels of that color.
 */
package com.garlerio.access.apps.musicplayer.image;

import android.graphics.Color;

import java.text.Normalizer;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class NameColor {

    public static int colorForName(String name) {
        int argb;
        // Blank names and the literal " <unknown>" share one fixed color.
        if (StringUtils.isBlank(name) || " <unknown>".equals(name)) {
            argb = 0xff565a64;
        } else {
            int hash = hashInitials(normalizeInitials(name));
            // Hue starts a quarter turn in: a hash of 279 gives 0.25 + 279/728 ≈ 0.633, about 228
            // degrees. A hash of 0, from a name with no ASCII left, gives 90 degrees.
            float hue = 0.25f + hash / 728f;
            // A hash of at most two characters keeps hue below 2, so one subtraction wraps it into
            // 0..1.
            float color = hue > 1 ? hue - 1 : hue;
            color = color * 360;
            float saturation = 0.518519f;
            float value = 0.675f;
            int alpha = 0xff;
            argb = Color.HSVToColor(alpha, new float[]{color, saturation, value});
        }
        return argb;
    }


    public static int colorForNameScaled(String name, float scale) {
        int color = colorForName(name);
        return Color.argb(Color.alpha(color), scaleChannel(scale, Color.red(color)),
                scaleChannel(scale, Color.green(color)), scaleChannel(scale, Color.blue(color)));
    }


    private static int scaleChannel(float scale, int channel) {
        // Negative products are clamped to 0; scale 0.5 turns 200 into 100.
        return Math.max((int) (channel * scale), 0);
    }


    private static String normalizeInitials(String string) {

        // NFD splits accented letters into a base letter and a combining mark, so stripping
        // non-ASCII keeps É as E.
        String normalisedString = Normalizer.normalize(string, Normalizer.Form.NFD);
        String replace = normalisedString.replaceAll("[^\\x00-\\x7F]", "");
        return replace.substring(0, Math.min(replace.length(), 2)).toUpperCase(Locale.getDefault());
    }


    private static int hashInitials(String lettersOnly) {
        int hash = 0;
        for (int i = 0; i < lettersOnly.length(); i++) {
            String substring = lettersOnly.substring(i, 1);
            if (substring.length() > 0) {
                char characterCodeAtPos = substring.charAt(0);
                int asciiCode = alphabetIndex(characterCodeAtPos);
                // Digits and characters outside 0-9A-Z all count as 9.
                hash = hash * 27 + Math.max(asciiCode, 9);
            } else {
                hash = hash * 27 + 9;
            }
        }
        return hash;
    }


    private static int alphabetIndex(char asciiCode) {
        // Digits map to 0..9, capital letters to 10..35, and anything else to -1.
        char[] alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        int counter = 0;
        while (counter < alphabet.length) {
            char charAtPos = alphabet[counter];
            if (charAtPos == asciiCode) {
                break;
            }
            counter++;
        }
        if (counter >= alphabet.length) {
            counter = -1;
        }
        return counter;
    }
}
