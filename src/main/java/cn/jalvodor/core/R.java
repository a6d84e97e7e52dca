package cn.jalvodor.core;

/**
 * A central repository for application-specific resource IDs retrieved from the application's
 * resources.
 */
public final class R {
    /**
     * Inner class to create a ID for the view resource.
     */
    public static final class id {
        public static final int fullscreen_custom_content = 0x7f0900bb;
        public static final int main_content = 0x7f0900bd;
        public static final int error_console = 0x7f0900bc;
        public static final int progress_indicator = 0x7f09032e;
        public static final int action_settings = 0x7f090352;
        public static final int iv_alert_result = 0x7f090330;
        public static final int waiting_view = 0x7f09032f;

        public static final int pull_to_refresh_progress = 0x7f090297;
        public static final int pull_to_refresh_image = 0x7f090298;
        public static final int pull_to_refresh_header = 0x7f090294;

    }
    
    
    /**
     * Inner class to create a ID for the layout resource.
     */
    public static final class layout {
        public static final int pull_scroll_view_header = 0x7f0300b2;
        
        public static final int video_loading_progress = 0x7f0300ea;
        public static final int waiting_view = 0x7f0300eb;
        public static final int waiting_view_loading_widget = 0x7f0300ed;
        public static final int waiting_view_alert_widget = 0x7f0300ec;
        public static final int custom_screen = 0x7f030038;
    }

    /**
     * Inner class to create a ID for the drawable
     */
    public static final class drawable {
        public static final int user_info_content_list_divider = 0x7f02027d;
        public static final int user_info_content_list_line = 0x7f02027e;
        public static final int switch_bottom = 0x7f02023e;
        public static final int switch_frame = 0x7f02023f;
        public static final int switch_mask = 0x7f020240;
        public static final int switch_normal = 0x7f020241;
        public static final int switch_pressed = 0x7f020242;
        
        public static final int alert_bg = 0x7f020001;
        public static final int alert_success_icon = 0x7f020003;
        public static final int alert_failed_icon = 0x7f020002;

        public static final int audio_playing_right_bg = 0x7f02000b;
        public static final int audio_playing_left_bg = 0x7f02000a;

        public static final int chatfrom_voice_playing_f1 = 0x7f02007e;
        public static final int chatfrom_voice_playing_f2 = 0x7f02007f;
        public static final int chatfrom_voice_playing_f3 = 0x7f020080;
        public static final int chatto_voice_playing_f1 = 0x7f020081;
        public static final int chatto_voice_playing_f2 = 0x7f020082;
        public static final int chatto_voice_playing_f3 = 0x7f020083;

        public static final int default_video_poster = 0x7f0200ac;
        public static final int topic_item_bg = 0x7f020272;
        public static final int topic_item_selector = 0x7f020273;

        public static final int ic_progress_one = 0x7f020112;
        public static final int loading_bg = 0x7f020162;
        public static final int loading_white = 0x7f020163;
        public static final int transparent_image = 0x7f020277;
        public static final int waiting_view_progressbar = 0x7f020291;
        public static final int xlistview_arrow = 0x7f0202bb;
    }
    
    /**
     * Inner class to create a ID for the anim resource.
     */
    public static final class anim {
        public static final int rotatable_imageview_anim = 0x7f04000d;
    }
    
    /**
     * Inner class to create a ID for the dimen resource.
     */
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0a0005;
		public static final int activity_vertical_margin = 0x7f0a0006;
        
        public static final int list_avatar_size = 0x7f0a0010;
        public static final int pull_refresh_scroll_view_header_height = 0x7f0a000e;
        
        public static final int attach_pic_size = 0x7f0a000f;
    }
    
    /**
     * Inner class to create a ID for the color resource.
     */
    public static final class color {
        public static final int transparent = 0x7f060000;
		public static final int black = 0x7f060005;        
    }
    
    /**
     * Inner class to create a ID for the style resource.
     */
    public static final class style {
        public static final int AppBaseTheme = 0x7f080002;
		public static final int AppTheme = 0x7f080003;        
    }
    
    /**
     * Inner class to create a ID for the string resource.
     */
    public static final class string {
        public static final int action_settings = 0x7f070017;        
        public static final int app_name = 0x7f070016;
        
        public static final int loading_video = 0x7f070018;
    }
    
	/**
	* Inner class to create a ID for the menu resource.
	*/
	public static final class menu {
			public static final int main = 0x7f0c0002;
	}
}
