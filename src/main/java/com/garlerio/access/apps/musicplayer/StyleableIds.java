package com.garlerio.access.apps.musicplayer;

/**
 * Attribute sets of the custom views; each view reads its attributes by index in the order given
 * in res/values/browse.xml.
 */
public final class StyleableIds {

    private StyleableIds() {
    }

    public static final class Styleables {

        private Styleables() {
        }

        public static final int[] AlbumStackView = R.styleable.AlbumStackView;
        public static final int[] DefaultIcon = R.styleable.DefaultIcon;
        public static final int[] DynamicCoverView = R.styleable.DynamicCoverView;
        public static final int[] IconTextView = R.styleable.IconTextView;
        public static final int[] InputTyped = R.styleable.InputTyped;
        public static final int[] Labeled = R.styleable.Labeled;
        public static final int[] MaxLength = R.styleable.MaxLength;
        public static final int[] PxBlurringView = R.styleable.PxBlurringView;
    }
}
