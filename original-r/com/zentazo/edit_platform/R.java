package com.zentazo.edit_platform;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131034159;
        public static int purple_200 = 2131034923;
        public static int purple_500 = 2131034924;
        public static int purple_700 = 2131034925;
        public static int teal_200 = 2131034941;
        public static int teal_700 = 2131034942;
        public static int white = 2131034988;

        private color() {}
    }

    public static final class mipmap {
        public static int ic_transition_dip_to_black = 2131624038;
        public static int ic_transition_dip_to_white = 2131624039;
        public static int ic_transition_fade = 2131624040;
        public static int ic_transition_stretch_in = 2131624041;
        public static int ic_transition_swap = 2131624042;
        public static int ic_transition_turning = 2131624043;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131820579;
        public static int net_not_connected = 2131820799;
        public static int net_server_connected_error = 2131820800;
        public static int net_unknown_error = 2131820801;
        public static int trans_dip_to_black = 2131820906;
        public static int trans_dip_to_white = 2131820907;
        public static int trans_fade = 2131820908;
        public static int trans_none = 2131820909;
        public static int trans_stretch_in = 2131820910;
        public static int trans_swap = 2131820911;
        public static int trans_turning = 2131820912;

        private string() {}
    }

    public static final class style {
        public static int Theme_易元剪辑 = 2131886715;

        private style() {}
    }

    public static final class xml {
        public static int tts_engine = 2132017156;

        private xml() {}
    }
}
