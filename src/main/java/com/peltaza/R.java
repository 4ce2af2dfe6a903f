package com.peltaza;

public final class R {
    private R() {
    }

    public static final class color {
        public static int colorAccent = 2131034159;
        public static int colorBackground = 2131034160;
        public static int colorDivider = 2131034161;
        public static int colorPrimary = 2131034162;
        public static int colorPrimaryDark = 2131034163;
        public static int colorText = 2131034164;
        public static int colorTextSecondary = 2131034165;

        private color() {
        }
    }

    public static final class id {
        public static int swipeRefreshLayout = 2131231147;
        public static int webview = 2131231208;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int error_message = 2131689521;
        public static int loading_message = 2131689528;
        public static int no_internet_message = 2131689629;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131755019;
        public static int AppTheme_NoActionBar = 2131755020;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131886080;

        private xml() {
        }
    }
}
