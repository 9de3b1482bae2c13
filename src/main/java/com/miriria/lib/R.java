package com.miriria.lib;

public final class R {
    public static final class attr {
        public static final int backgroundMT = 2130968629;
        public static final int foregroundMT = 2130968751;
        public static final int innerShadowColorMT = 2130968771;
        public static final int innerShadowDxMT = 2130968772;
        public static final int innerShadowDyMT = 2130968773;
        public static final int innerShadowRadiusMT = 2130968774;
        public static final int outerShadowColorMT = 2130968869;
        public static final int outerShadowDxMT = 2130968870;
        public static final int outerShadowDyMT = 2130968871;
        public static final int outerShadowRadiusMT = 2130968872;
        public static final int strokeColorMT = 2130968927;
        public static final int strokeJoinStyleMT = 2130968928;
        public static final int strokeMiterMT = 2130968929;
        public static final int strokeWidthMT = 2130968930;
        public static final int typefaceMT = 2130969000;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165259;
        public static final int activity_vertical_margin = 2131165260;
    }

    public static final class id {
        public static final int bevel = 2131296309;
        public static final int miter = 2131296450;
        public static final int round = 2131296492;
    }

    public static final class layout {
        public static final int activity_main = 2131427357;
    }

    public static final class string {
        public static final int app_name = 2131623974;
    }

    public static final class styleable {
        public static final int[] MagicTextView = {2130968629, 2130968751, 2130968771, 2130968772, 2130968773, 2130968774, 2130968869, 2130968870, 2130968871, 2130968872, 2130968927, 2130968928, 2130968929, 2130968930, 2130969000};
        public static final int MagicTextView_backgroundMT = 0;
        public static final int MagicTextView_foregroundMT = 1;
        public static final int MagicTextView_innerShadowColorMT = 2;
        public static final int MagicTextView_innerShadowDxMT = 3;
        public static final int MagicTextView_innerShadowDyMT = 4;
        public static final int MagicTextView_innerShadowRadiusMT = 5;
        public static final int MagicTextView_outerShadowColorMT = 6;
        public static final int MagicTextView_outerShadowDxMT = 7;
        public static final int MagicTextView_outerShadowDyMT = 8;
        public static final int MagicTextView_outerShadowRadiusMT = 9;
        public static final int MagicTextView_strokeColorMT = 10;
        public static final int MagicTextView_strokeJoinStyleMT = 11;
        public static final int MagicTextView_strokeMiterMT = 12;
        public static final int MagicTextView_strokeWidthMT = 13;
        public static final int MagicTextView_typefaceMT = 14;
    }
}
