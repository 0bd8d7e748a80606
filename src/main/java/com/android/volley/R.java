package com.android.volley;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 2131361803;
        public static final int AppTheme = 2131361937;
    }
    public static final class id {
        public static final int menu_settings = 2131624331;
    }
    public static final class string {
        public static final int app_name = 2131165230;
        public static final int hello_world = 2131165280;
        public static final int menu_settings = 2131165309;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837642;
    }
    public static final class layout {
        public static final int activity_main = 2130968613;
    }
    public static final class menu {
        public static final int activity_main = 2131689472;
    }
}
