package com.dralerio.droidplugin;

public final class R {
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f07001c;
		public static final int activity_vertical_margin = 0x7f07001d;
	}

	public static final class drawable {
		public static final int ic_launcher = 0x7f0200fe;
		public static final int plugin_activity_loading = 0x7f020232;
		public static final int plugin_activity_loading_bitmap = 0x7f020233;
	}

	public static final class string {
		public static final int action_settings = 0x7f0800a3;
		public static final int hello_world = 0x7f0800a4;
		public static final int stub_name_activity = 0x7f08009f;
		public static final int stub_name_povider = 0x7f0800a0;
		public static final int stub_name_service = 0x7f0800a1;
		public static final int service_name_plugin_manager_service = 0x7f0800a2;
	}

	public static final class style {
		public static final int DroidPluginTheme = 0x7f09001d;
		public static final int DroidPluginThemeDialog = 0x7f09001e;
	}
}
