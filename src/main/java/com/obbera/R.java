package com.obbera;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int dcn_black=0x7f050010;
        public static final int dcn_charge_info_text=0x7f05000e;
        public static final int dcn_charge_line=0x7f05000c;
        public static final int dcn_help_chapter_first_level_title=0x7f050012;
        public static final int dcn_henp_chapter_sencond_level_content=0x7f050014;
        public static final int dcn_henp_chapter_sencond_level_title=0x7f050013;
        public static final int dcn_hint=0x7f050003;
        public static final int dcn_info_bg=0x7f050006;
        public static final int dcn_info_button=0x7f050009;
        public static final int dcn_info_hint_text=0x7f05000f;
        public static final int dcn_info_line=0x7f05000b;
        public static final int dcn_info_text=0x7f050008;
        public static final int dcn_info_title_text=0x7f050007;
        public static final int dcn_info_title_text_choosed=0x7f05000a;
        public static final int dcn_login_line=0x7f050005;
        public static final int dcn_text_status=0x7f050004;
        public static final int dcn_title_button_choosed=0x7f050000;
        public static final int dcn_title_button_tag=0x7f050002;
        public static final int dcn_title_button_unchoosed=0x7f050001;
        public static final int dcn_transparent=0x7f05000d;
        public static final int dcn_white=0x7f050011;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int progress=0x7f070000;
    }
    public static final class layout {
        public static final int update_progress=0x7f030000;
    }
    public static final class raw {
        public static final int module=0x7f040000;
    }
    public static final class string {
        /** The application name. */
        public static final int app_name=0x7f060000;
    }
}
