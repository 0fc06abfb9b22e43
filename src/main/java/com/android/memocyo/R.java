package com.android.memocyo;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int ListView01=0x7f050003;
        public static final int ListView02=0x7f050002;
        public static final int ListView03=0x7f050004;
        public static final int myEditText=0x7f050001;
        public static final int myFileName=0x7f050000;
    }
    public static final class layout {
        public static final int edit=0x7f030000;
        public static final int list=0x7f030001;
        public static final int main=0x7f030002;
        public static final int search=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int memocyo_edit=0x7f040001;
        public static final int memocyo_list=0x7f040002;
        public static final int memocyo_search=0x7f040003;
    }
}
