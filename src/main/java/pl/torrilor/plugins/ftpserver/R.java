package pl.torrilor.plugins.ftpserver;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int color_error=0x7f060000;
        public static final int color_error_secondary=0x7f060001;
        public static final int color_info=0x7f060002;
        public static final int color_success=0x7f060003;
        public static final int color_success_secondary=0x7f060004;
        public static final int color_warning=0x7f060005;
    }
    public static final class drawable {
        public static final int btn_toggle=0x7f020000;
        public static final int btn_toggle_bg=0x7f020001;
        public static final int button_power_off=0x7f020002;
        public static final int button_power_off_pressed=0x7f020003;
        public static final int button_power_on=0x7f020004;
        public static final int button_power_on_pressed=0x7f020005;
        public static final int ic_phonelink_grey=0x7f020006;
        public static final int ic_phonelink_white=0x7f020007;
    }
    public static final class id {
        public static final int action_access_point=0x7f080008;
        public static final int action_anonymous=0x7f08000c;
        public static final int action_directory=0x7f080009;
        public static final int action_port=0x7f08000a;
        public static final int action_set_user=0x7f08000b;
        public static final int action_show_hidden=0x7f08000d;
        public static final int create_shortcut=0x7f08000e;
        public static final int switcher=0x7f080007;
        public static final int text_path=0x7f080003;
        public static final int text_server_address=0x7f080006;
        public static final int text_server_status=0x7f080004;
        public static final int text_ssid=0x7f080001;
        public static final int text_status=0x7f080000;
        public static final int text_status_label=0x7f080005;
        public static final int text_user=0x7f080002;
    }
    public static final class layout {
        public static final int ftp_server=0x7f040000;
    }
    public static final class menu {
        public static final int ftp_server=0x7f070000;
    }
    public static final class mipmap {
        public static final int ic_ftp=0x7f030000;
    }
    public static final class string {
        public static final int access_point=0x7f050000;
        public static final int active=0x7f050001;
        public static final int anonymous=0x7f050002;
        public static final int anonymous_access=0x7f050003;
        public static final int app_name=0x7f050004;
        public static final int change_directory=0x7f050005;
        public static final int change_port=0x7f050006;
        public static final int change_user=0x7f050007;
        public static final int connected=0x7f050008;
        public static final int context_menu_label=0x7f050009;
        public static final int create_shortcut=0x7f05000a;
        public static final int directory=0x7f05000b;
        public static final int directory_doesnt_exist=0x7f05000c;
        public static final int enter_the_port_number=0x7f05000d;
        public static final int file_sharing_active=0x7f05000e;
        public static final int inactive=0x7f05000f;
        public static final int information=0x7f050010;
        public static final int internal_dirs_only=0x7f050011;
        public static final int network_status=0x7f050012;
        public static final int no_address=0x7f050013;
        public static final int none=0x7f050014;
        public static final int not_connected=0x7f050015;
        public static final int operation_failed=0x7f050016;
        public static final int plugin_label=0x7f050017;
        public static final int running=0x7f050018;
        public static final int server_address=0x7f050019;
        public static final int server_status=0x7f05001a;
        public static final int set=0x7f05001b;
        public static final int show_hidden_files=0x7f05001c;
        public static final int start=0x7f05001d;
        public static final int starting_ap=0x7f05001e;
        public static final int stop=0x7f05001f;
        public static final int toggle_ap=0x7f050020;
        public static final int unable_to_create_server=0x7f050021;
        public static final int unable_to_start_server=0x7f050022;
        public static final int user_name=0x7f050023;
    }
}
