package com.CyvaNex.robotronicsremote;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int base=0x7f020000;
        public static final int bluetooths=0x7f020001;
        public static final int bm1acw=0x7f020002;
        public static final int bm1acwm2cw=0x7f020003;
        public static final int bm1cw=0x7f020004;
        public static final int bm1cwm2acw=0x7f020005;
        public static final int bm1m2acw=0x7f020006;
        public static final int bm1m2cw=0x7f020007;
        public static final int bm2acw=0x7f020008;
        public static final int bm2cw=0x7f020009;
        public static final int bm3acw=0x7f02000a;
        public static final int bm3acwm4cw=0x7f02000b;
        public static final int bm3cw=0x7f02000c;
        public static final int bm3cwm4acw=0x7f02000d;
        public static final int bm3m4acw=0x7f02000e;
        public static final int bm3m4cw=0x7f02000f;
        public static final int bm4acw=0x7f020010;
        public static final int bm4cw=0x7f020011;
        public static final int ic_launcher=0x7f020012;
        public static final int joystick_base4=0x7f020013;
        public static final int logo1=0x7f020014;
        public static final int logo2=0x7f020015;
        public static final int m1acw=0x7f020016;
        public static final int m1acwm2cw=0x7f020017;
        public static final int m1cw=0x7f020018;
        public static final int m1cwm2acw=0x7f020019;
        public static final int m1m2acw=0x7f02001a;
        public static final int m1m2cw=0x7f02001b;
        public static final int m2acw=0x7f02001c;
        public static final int m2cw=0x7f02001d;
        public static final int m3acw=0x7f02001e;
        public static final int m3acwm4cw=0x7f02001f;
        public static final int m3cw=0x7f020020;
        public static final int m3cwm4acw=0x7f020021;
        public static final int m3m4acw=0x7f020022;
        public static final int m3m4cw=0x7f020023;
        public static final int m4acw=0x7f020024;
        public static final int m4cw=0x7f020025;
        public static final int main_screen=0x7f020026;
        public static final int sample=0x7f020027;
        public static final int start=0x7f020028;
    }
    public static final class id {
        public static final int a=0x7f080004;
        public static final int action_settings=0x7f080017;
        public static final int base=0x7f080000;
        public static final int bluetooth=0x7f080001;
        public static final int button_scan=0x7f080007;
        public static final int imageView1=0x7f080016;
        public static final int joystick=0x7f080002;
        public static final int m1acw=0x7f080009;
        public static final int m1cw=0x7f08000b;
        public static final int m2acw=0x7f080008;
        public static final int m2cw=0x7f08000a;
        public static final int m3acw=0x7f080010;
        public static final int m3acwm4cw=0x7f08000e;
        public static final int m3cw=0x7f080012;
        public static final int m3cwm4acw=0x7f08000d;
        public static final int m3m4acw=0x7f080013;
        public static final int m3m4cw=0x7f080014;
        public static final int m4acw=0x7f08000f;
        public static final int m4cw=0x7f080011;
        public static final int paired_devices=0x7f080006;
        public static final int robotronics=0x7f080003;
        public static final int title_paired_devices=0x7f080005;
        public static final int tv=0x7f080015;
        public static final int tv1=0x7f08000c;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int device_list=0x7f030001;
        public static final int device_name=0x7f030002;
        public static final int remote=0x7f030003;
        public static final int welcome=0x7f030004;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int action_settings=0x7f050002;
        public static final int app_name=0x7f050000;
        public static final int bt_not_enabled_leaving=0x7f050008;
        public static final int button1=0x7f050003;
        public static final int button2=0x7f050004;
        public static final int button_scan=0x7f050012;
        public static final int connect=0x7f050013;
        public static final int connect_roby=0x7f050007;
        public static final int discoverable=0x7f050014;
        public static final int hello_world=0x7f050001;
        public static final int help=0x7f050015;
        public static final int none_found=0x7f05000f;
        public static final int none_paired=0x7f05000e;
        public static final int not_connected=0x7f050006;
        public static final int scanning=0x7f05000c;
        public static final int select_device=0x7f05000d;
        public static final int send=0x7f050005;
        public static final int title_connected_to=0x7f05000a;
        public static final int title_connecting=0x7f050009;
        public static final int title_not_connected=0x7f05000b;
        public static final int title_other_devices=0x7f050011;
        public static final int title_paired_devices=0x7f050010;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
