package com.google.android.gms;

public final class R {
    /**
     * Each value is a resource id that must match the packaged resource table and stay unique, so
     * renumbering or reusing one breaks lookups by id.
     */
    public static final class id {
        public static final int selectionDetails = 0x7f0c0025;

        /**
         * These are id values, not the layout size constants with the same names, so they cannot
         * be used as widths or heights.
         */
        public static final int match_parent = 0x7f0c0026;
        public static final int wrap_content = 0x7f0c0027;

        public static final int buyButton = 0x7f0c0024;
        public static final int book_now = 0x7f0c0028;
        public static final int buy_now = 0x7f0c0029;
        public static final int buy_with_google = 0x7f0c002a;
        public static final int classic = 0x7f0c002b;
        public static final int grayscale = 0x7f0c002c;
        public static final int holo_dark = 0x7f0c001f;
        public static final int holo_light = 0x7f0c0020;
        public static final int hybrid = 0x7f0c001a;
        public static final int monochrome = 0x7f0c002d;
        public static final int none = 0x7f0c001b;
        public static final int normal = 0x7f0c001c;
        public static final int production = 0x7f0c0021;
        public static final int sandbox = 0x7f0c0022;
        public static final int satellite = 0x7f0c001d;
        public static final int strict_sandbox = 0x7f0c0023;
        public static final int terrain = 0x7f0c001e;
    }
}
