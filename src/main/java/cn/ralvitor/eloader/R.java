package cn.ralvitor.eloader;

public final class R {
    public static final class attr {
        public static final int border_color = 0x7f04004e;
        public static final int border_width = 0x7f04004f;
        public static final int display_mode = 0x7f0400d7;
        public static final int freezesAnimation = 0x7f040129;
        public static final int gifSource = 0x7f04012c;
        public static final int isOpaque = 0x7f04015c;
        public static final int ratio = 0x7f040211;
        public static final int round_size = 0x7f040227;
    }
    public static final class id {
        public static final int mode_circle = 0x7f09054b;
        public static final int mode_normal = 0x7f09054c;
        public static final int mode_round = 0x7f09054d;
    }
    public static final class string {
        public static final int app_name = 0x7f0e003f;
    }
    public static final class styleable {
        public static final int[] ETImageView = {
            0x7f04004e, 0x7f04004f, 0x7f0400d7, 0x7f040211,
            0x7f040227
        };
        public static final int ETImageView_border_color = 0;
        public static final int ETImageView_border_width = 1;
        public static final int ETImageView_display_mode = 2;
        public static final int ETImageView_ratio = 3;
        public static final int ETImageView_round_size = 4;
        public static final int[] GifTextureView = {
            0x7f04012c, 0x7f04015c
        };
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int[] GifView = {
            0x7f040129
        };
        public static final int GifView_freezesAnimation = 0;
    };
}
