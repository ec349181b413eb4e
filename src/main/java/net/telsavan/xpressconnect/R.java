package net.telsavan.xpressconnect;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int applicationlogo=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int notificationicon=0x7f020002;
        public static final int xpc_roundrect=0x7f020003;
    }
    public static final class array {
        public static final int bundled_in_assets=0x7f050000;
        public static final int bundled_in_lib=0x7f050001;
        public static final int bundled_libs=0x7f050002;
        public static final int qt_libs=0x7f050003;
        public static final int qt_sources=0x7f050004;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int cpn_device_admin_description=0x7f060001;
        public static final int cpn_device_admin_label=0x7f060002;
        public static final int error_string=0x7f060003;
        public static final int fatal_error_msg=0x7f060004;
        public static final int invalid_URL_provided=0x7f060005;
        public static final int ministro_needed_msg=0x7f060006;
        public static final int ministro_not_found_msg=0x7f060007;
        public static final int must_enter_URL=0x7f060008;
        public static final int unsupported_android_version=0x7f060009;
        public static final int url_prompt=0x7f06000a;
        public static final int xpc_okay=0x7f06000b;
        public static final int xpc_url_entry_title=0x7f06000c;
    }
    public static final class layout {
        public static final int activity_web_browser=0x7f030000;
        public static final int address_prompt_dialog=0x7f030001;
        public static final int splash=0x7f030002;
    }
    public static final class xml {
        public static final int xpc_device_policy=0x7f040000;
    }
    public static final class id {
        public static final int displayText=0x7f070002;
        public static final int errorLine=0x7f070003;
        public static final int errorText=0x7f070005;
        public static final int imageView=0x7f070000;
        public static final int textView=0x7f070004;
        public static final int urlTextEdit=0x7f070006;
        public static final int webView=0x7f070001;
        public static final int xpc_OkayBtn=0x7f070007;
    }
}
