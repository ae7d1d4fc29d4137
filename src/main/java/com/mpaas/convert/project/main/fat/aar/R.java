package com.mpaas.convert.project.main.fat.aar;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static final int big_progress_bar = 0x7f07005e;
        public static final int h5_title_bar_progress_bg = 0x7f070079;
        public static final int h5_title_bar_progress_bg_gold = 0x7f07007a;
        public static final int ic_back_normal = 0x7f07007b;
        public static final int ic_back_pressed = 0x7f07007c;
        public static final int ic_flash_off = 0x7f07007d;
        public static final int ic_flash_on = 0x7f07007e;
        public static final int ic_refresh = 0x7f070084;
        public static final int ic_seek_dot = 0x7f070085;
        public static final int ic_stream_video_shadow = 0x7f070086;
        public static final int ic_video_pause = 0x7f070087;
        public static final int ic_video_play = 0x7f070088;
        public static final int ic_video_top_shadow = 0x7f070089;
        public static final int scan_ray = 0x7f0700b5;
    }
}
