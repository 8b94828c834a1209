package com.cyrenor.facturacion;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int push_accent = 2130968593;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131361792;
        public static int ic_launcher_foreground = 2131361793;
        public static int ic_launcher_round = 2131361794;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131492865;
        public static int base_url = 2131492866;
        public static int gcm_defaultSenderId = 2131492898;
        public static int google_api_key = 2131492899;
        public static int google_app_id = 2131492900;
        public static int google_crash_reporting_api_key = 2131492901;
        public static int google_storage_bucket = 2131492902;
        public static int project_id = 2131492965;
    }

    public static final class style {
        private style() {}

        public static int Theme_CyrenorNativa = 2131558408;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2131689472;
    }
}
