package com.valtetia.mengtu3;

public final class R {
    private R() {}

    public static final class anim {
        public static final int no_anim=0x7f010000;
        private anim() {}
    }

    public static final class color {
        public static final int kprogresshud_default_color=0x7f020000;
        public static final int kprogresshud_grey_color=0x7f020001;
        private color() {}
    }

    public static final class drawable {
        public static final int app_banner=0x7f030000;
        public static final int app_icon=0x7f030001;
        public static final int app_icon_round=0x7f030002;
        public static final int kprogresshud_spinner=0x7f030003;
        private drawable() {}
    }

    public static final class id {
        public static final int applog_tag_ignore=0x7f040000;
        public static final int applog_tag_view_exposure_observe_flag=0x7f040001;
        public static final int applog_tag_view_id=0x7f040002;
        public static final int applog_tag_view_name=0x7f040003;
        public static final int background=0x7f040004;
        public static final int container=0x7f040005;
        public static final int details_label=0x7f040006;
        public static final int label=0x7f040007;
        public static final int text_tip=0x7f040008;
        public static final int unitySurfaceView=0x7f040009;
        private id() {}
    }

    public static final class layout {
        public static final int applog_activity_simulate=0x7f050000;
        public static final int kprogresshud_hud=0x7f050001;
        private layout() {}
    }

    public static final class mipmap {
        public static final int app_icon=0x7f060000;
        public static final int app_icon_round=0x7f060001;
        private mipmap() {}
    }

    public static final class string {
        public static final int alipay_standard_sdk_loading=0x7f070000;
        public static final int alipay_standard_sdk_loading_go_auth=0x7f070001;
        public static final int alipay_standard_sdk_loading_go_pay=0x7f070002;
        public static final int app_name = 0x7f070003;
        public static final int game_view_content_description=0x7f070004;
        private string() {}
    }

    public static final class style {
        public static final int BaseUnityTheme=0x7f080000;
        public static final int TranslucentTheme=0x7f080001;
        public static final int UnityThemeSelector=0x7f080002;
        public static final int UnityThemeSelector_Translucent=0x7f080003;
        private style() {}
    }
}
