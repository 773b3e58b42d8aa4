package com.dorrobex.sdk.goodAdModule;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int centered = 2130837504;
        public static final int fillColor = 2130837505;
        public static final int gapWidth = 2130837515;
        public static final int lineWidth = 2130837516;
        public static final int pageColor = 2130837517;
        public static final int radius = 2130837518;
        public static final int selectedColor = 2130837519;
        public static final int snap = 2130837520;
        public static final int strokeColor = 2130837521;
        public static final int strokeWidth = 2130837522;
        public static final int unselectedColor = 2130837523;

        private attr() {
        }
    }

    public static final class bool {
        public static final int default_circle_indicator_centered = 2130903041;
        public static final int default_circle_indicator_snap = 2130903042;
        public static final int line_indicator_centered = 2130903043;

        private bool() {
        }
    }

    public static final class color {
        public static final int Gray = 2130968576;
        public static final int blue = 2130968589;
        public static final int colorAccent = 2130968591;
        public static final int colorBlue = 2130968592;
        public static final int colorPrimary = 2130968593;
        public static final int colorPrimaryDark = 2130968594;
        public static final int colorWhite = 2130968595;
        public static final int default_circle_indicator_fill_color = 2130968596;
        public static final int default_circle_indicator_page_color = 2130968597;
        public static final int default_circle_indicator_stroke_color = 2130968598;
        public static final int indicator_bg = 2130968605;
        public static final int skipButtonColor = 2130968614;
        public static final int transparent = 2130968617;

        private color() {
        }
    }

    public static final class dimen {
        public static final int default_circle_indicator_radius = 2131034117;
        public static final int default_circle_indicator_stroke_width = 2131034118;
        public static final int line_indicator_gap_width = 2131034119;
        public static final int line_indicator_line_width = 2131034120;
        public static final int line_indicator_stroke_width = 2131034121;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int load_failure = 2131099655;
        public static final int loading_default = 2131099656;
        public static final int skip_bg = 2131099682;

        private drawable() {
        }
    }

    public static final class id {
        public static final int activity_main_webview = 2131165191;
        public static final int ad_back_icon = 2131165192;
        public static final int ad_root_content = 2131165193;
        public static final int ad_title = 2131165194;
        public static final int ad_top_bar = 2131165195;
        public static final int anim_back_view = 2131165196;
        public static final int anim_container = 2131165197;
        public static final int explore_progressBar = 2131165221;
        public static final int fl_content_container = 2131165222;
        public static final int frame_layout = 2131165224;
        public static final int imageview = 2131165227;
        public static final int indicator = 2131165228;
        public static final int iv_close = 2131165238;
        public static final int viewPager = 2131165456;
        public static final int viewpager_instruction = 2131165457;

        private id() {
        }
    }

    public static final class integer {
        public static final int default_circle_indicator_orientation = 2131230721;

        private integer() {
        }
    }

    public static final class layout {
        public static final int ad_activity = 2131296256;
        public static final int ad_activity_title = 2131296257;
        public static final int ad_dialog_content_layout = 2131296258;
        public static final int anim_dialog_layout = 2131296259;
        public static final int viewpager_item = 2131296345;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ad_back = 2131361792;
        public static final int ad_cancel = 2131361793;

        private mipmap() {
        }
    }

    public static final class styleable {
        public static final int[] ad_CirclePageIndicator = {16842948, 16842964, R.attr.centered, R.attr.fillColor, R.attr.pageColor, R.attr.radius, R.attr.snap, R.attr.strokeColor, R.attr.strokeWidth};
        public static final int ad_CirclePageIndicator_android_background = 1;
        public static final int ad_CirclePageIndicator_android_orientation = 0;
        public static final int ad_CirclePageIndicator_centered = 2;
        public static final int ad_CirclePageIndicator_fillColor = 3;
        public static final int ad_CirclePageIndicator_pageColor = 4;
        public static final int ad_CirclePageIndicator_radius = 5;
        public static final int ad_CirclePageIndicator_snap = 6;
        public static final int ad_CirclePageIndicator_strokeColor = 7;
        public static final int ad_CirclePageIndicator_strokeWidth = 8;
        public static final int[] ad_LinePageIndicator = {R.attr.centered, R.attr.gapWidth, R.attr.lineWidth, R.attr.selectedColor, R.attr.strokeWidth, R.attr.unselectedColor};
        public static final int ad_LinePageIndicator_centered = 0;
        public static final int ad_LinePageIndicator_gapWidth = 1;
        public static final int ad_LinePageIndicator_lineWidth = 2;
        public static final int ad_LinePageIndicator_selectedColor = 3;
        public static final int ad_LinePageIndicator_strokeWidth = 4;
        public static final int ad_LinePageIndicator_unselectedColor = 5;

        private styleable() {
        }
    }

    public static final class xml {
        public static final int file_paths = 2131623936;

        private xml() {
        }
    }
}
