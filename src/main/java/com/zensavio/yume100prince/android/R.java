package com.zensavio.yume100prince.android;

public final class R {
    public static final class array {
        public static int com_google_firebase_crashlytics_build_ids_arch = 2130903040;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 2130903041;
        public static int com_google_firebase_crashlytics_build_ids_lib = 2130903042;
        private array() {}
    }
    public static final class drawable {
        public static int ic_launcher_background = 2131230838;
        public static int ic_launcher_foreground = 2131230839;
        public static int icon = 2131230840;
        public static int icon_round = 2131230841;
        public static int s_icon = 2131230856;
        public static int sample = 2131230857;
        public static int sample_round = 2131230858;
        private drawable() {}
    }
    public static final class style {
        public static int AppTheme = 2131689477;
        public static int AppTheme_NoActionBar_EdgeToEdge = 2131689478;
        public static int Theme_AdMobOverlayFix = 2131689723;
        private style() {}
    }
    public static final class xml {
        public static int provider_paths = 2131820547;
        private xml() {}
    }
    public static final class string {
        public static int app_name = 2131623964;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131623965;
        public static int default_web_client_id = 2131623984;
        public static int firebase_database_url = 2131623986;
        public static int gcm_defaultSenderId = 2131623987;
        public static int google_api_key = 2131623988;
        public static int google_app_id = 2131623989;
        public static int google_crash_reporting_api_key = 2131623990;
        public static int google_storage_bucket = 2131623991;
        public static int project_id = 2131624006;
        private string() {}
    }
    private R() {}
}
