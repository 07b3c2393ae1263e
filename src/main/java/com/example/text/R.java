package com.example.text;

public final class R {
	public static final class attr {
	}
	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f040000;
	}
	public static final class drawable {
		public static final int ic_launcher = 0x7f020000;
	}
	public static final class id {
		public static final int ItemTitle = 0x7f050002;
		public static final int MyListItem = 0x7f050001;
		public static final int happyi = 0x7f050000;
	}
	public static final class layout {
		public static final int activity_main = 0x7f030000;
		public static final int listlinear = 0x7f030001;
	}
}
