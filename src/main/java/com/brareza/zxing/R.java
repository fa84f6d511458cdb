package com.brareza.zxing;

public final class R {
    public static final class anim {
        public static final int right_in=0x7f040017;
        public static final int right_out=0x7f040018;
    }
    public static final class color {
        public static final int green=0x7f0b0097;
        public static final int possible_result_points=0x7f0b00ff;
        public static final int qr_code_tip_bg=0x7f0b0101;
        public static final int qr_code_tip_text=0x7f0b0102;
        public static final int result_view=0x7f0b0108;
        public static final int transparent=0x7f0b0132;
        public static final int viewfinder_frame=0x7f0b0134;
        public static final int viewfinder_laser=0x7f0b0135;
        public static final int viewfinder_mask=0x7f0b0136;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080013;
        public static final int activity_vertical_margin=0x7f08001e;
    }
    public static final class drawable {
        public static final int mo_scanner_album=0x7f020240;
        public static final int mo_scanner_arrow=0x7f020241;
        public static final int mo_scanner_back_img=0x7f020242;
        public static final int mo_scanner_bg=0x7f020243;
        public static final int mo_scanner_light=0x7f020244;
        public static final int mo_scanner_light_light=0x7f020245;
        public static final int selector_qr_code_bt_bg=0x7f020296;
        public static final int shape_qr_code_bt_bg=0x7f0202df;
        public static final int shape_qr_code_bt_bg_b=0x7f0202e0;
    }
    public static final class id {
        public static final int auto_focus=0x7f0c0003;
        public static final int decode=0x7f0c0004;
        public static final int decode_failed=0x7f0c0005;
        public static final int decode_succeeded=0x7f0c0006;
        public static final int encode_failed=0x7f0c0007;
        public static final int encode_succeeded=0x7f0c0008;
        public static final int launch_product_query=0x7f0c000b;
        public static final int mo_scanner_back=0x7f0c04e1;
        public static final int mo_scanner_light=0x7f0c04e2;
        public static final int mo_scanner_photo=0x7f0c04e3;
        public static final int mo_scanner_preview_view=0x7f0c04df;
        public static final int mo_scanner_viewfinder_view=0x7f0c04e0;
        public static final int preview_view=0x7f0c062f;
        public static final int quit=0x7f0c000e;
        public static final int restart_preview=0x7f0c000f;
        public static final int return_scan_result=0x7f0c0010;
        public static final int search_book_contents_failed=0x7f0c0012;
        public static final int search_book_contents_succeeded=0x7f0c0013;
        public static final int txtResult=0x7f0c0631;
        public static final int txtTip=0x7f0c0632;
        public static final int viewfinder_view=0x7f0c0630;
    }
    public static final class layout {
        public static final int mo_scanner_main=0x7f0300f7;
        public static final int zxing_scan=0x7f03014d;
    }
    public static final class raw {
        public static final int beep=0x7f050000;
        public static final int mo_scanner_beep=0x7f050002;
    }
    public static final class string {
        public static final int choose_the_qr_code_image=0x7f060071;
        public static final int image_format_is_wrong=0x7f0601f9;
        public static final int imageview=0x7f0601fe;
        public static final int qr_code_from_photo=0x7f060375;
        public static final int qr_code_title=0x7f060376;
        public static final int tip=0x7f0603f1;
    }
}
