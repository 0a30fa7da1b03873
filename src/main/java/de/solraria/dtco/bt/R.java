package de.solraria.dtco.bt;

public final class R {
    public static final class drawable {
        public static final int ic_action_search=0x7f02002e;
        public static final int ic_launcher=0x7f02002f;
    }
    public static final class id {
        public static final int button_scan=0x7f05000f;
        public static final int new_devices=0x7f05000e;
        public static final int paired_devices=0x7f05000c;
        public static final int title_new_devices=0x7f05000d;
        public static final int title_paired_devices=0x7f05000b;
    }
    public static final class layout {
        public static final int device_list=0x7f030002;
        public static final int device_name=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int button_scan=0x7f040007;
        public static final int none_found=0x7f040004;
        public static final int none_paired=0x7f040003;
        public static final int scanning=0x7f040001;
        public static final int select_device=0x7f040002;
        public static final int title_other_devices=0x7f040006;
        public static final int title_paired_devices=0x7f040005;
    }
}
