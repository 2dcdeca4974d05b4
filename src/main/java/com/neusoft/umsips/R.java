package com.neusoft.umsips;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
        public static final int dialogActivity = 0x7f070002;
    }
    public static final class string {
        public static final int app_name = 0x7f060000;
        public static final int batch_no = 0x7f060001;
        public static final int card_amount = 0x7f060002;
        public static final int card_issuer = 0x7f060003;
        public static final int card_no = 0x7f060004;
        public static final int cashier = 0x7f060005;
        public static final int check_balance_hint = 0x7f060006;
        public static final int customer_name = 0x7f060007;
        public static final int device_no = 0x7f060008;
        public static final int drawback = 0x7f060009;
        public static final int drawback_slip = 0x7f06000a;
        public static final int former_slip = 0x7f06000b;
        public static final int goods_name = 0x7f06000c;
        public static final int goods_num = 0x7f06000d;
        public static final int goods_sum = 0x7f06000e;
        public static final int goods_unit_cost = 0x7f06000f;
        public static final int hint_title = 0x7f060010;
        public static final int init = 0x7f060011;
        public static final int login = 0x7f060012;
        public static final int merchant_al = 0x7f060013;
        public static final int merchant_no = 0x7f060014;
        public static final int ok = 0x7f060015;
        public static final int pay = 0x7f060016;
        public static final int print_line = 0x7f060017;
        public static final int re_print = 0x7f060018;
        public static final int re_print_former_one = 0x7f060019;
        public static final int re_print_hint = 0x7f06001a;
        public static final int re_try = 0x7f06001b;
        public static final int reference_no = 0x7f06001c;
        public static final int sales_slip = 0x7f06001d;
        public static final int signature = 0x7f06001e;
        public static final int swiping_card = 0x7f06001f;
        public static final int timeout_hint = 0x7f060020;
        public static final int transaction_no = 0x7f060021;
        public static final int transaction_time = 0x7f060022;
        public static final int user_al = 0x7f060023;
        public static final int voucher_no = 0x7f060024;
    }
    public static final class layout {
        public static final int activity_payment = 0x7f050000;
        public static final int activity_sign_in = 0x7f050001;
    }
    public static final class id {
        public static final int bt_ok = 0x7f040000;
        public static final int bt_reprint = 0x7f040001;
        public static final int bt_retry = 0x7f040002;
        public static final int imgBt_back = 0x7f040003;
        public static final int iv_hint = 0x7f040004;
        public static final int rl_body = 0x7f040005;
        public static final int rl_head = 0x7f040006;
        public static final int tv_content = 0x7f040007;
        public static final int tv_countdown = 0x7f040008;
        public static final int tv_title = 0x7f040009;
    }
    public static final class drawable {
        public static final int back_bt = 0x7f030000;
        public static final int background = 0x7f030001;
        public static final int bg_canyin = 0x7f030002;
        public static final int bgbg = 0x7f030003;
        public static final int btn_complete_bg_selector = 0x7f030004;
        public static final int btn_complete_enabled_color = 0x7f030005;
        public static final int btn_disabled_color = 0x7f030006;
        public static final int btn_reprint_bg_selector = 0x7f030007;
        public static final int btn_reprint_enabled_color = 0x7f030008;
        public static final int btn_text_selector = 0x7f030009;
        public static final int head_bg = 0x7f03000a;
        public static final int hint = 0x7f03000b;
        public static final int ic_launcher = 0x7f03000c;
        public static final int mispos_hint = 0x7f03000d;
        public static final int neu_fin_hint = 0x7f03000e;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f020000;
        public static final int activity_vertical_margin = 0x7f020001;
    }
    public static final class color {
        public static final int black = 0x7f010000;
        public static final int blue = 0x7f010001;
        public static final int gray = 0x7f010002;
        public static final int green = 0x7f010003;
        public static final int skyblue = 0x7f010004;
        public static final int white = 0x7f010005;
    }
}
