package org.androidpn.demoapp;

public final class R {
	
	public static final class drawable {
		
		public static final int icon = 0x7f020000;
		public static final int notification = 0x7f020001;
	}
	
	public static final class attr {}
	
	public static final class id {
		
		public static final int btn_settings = 0x7f060001;
		public static final int username = 0x7f060000;
	}
	
    public static final class layout {
    	
        public static final int main = 0x7f030000;
    }
    
    public static final class raw {
    	
    	public static final int androidpn = 0x7f040000;
    }
    
	public static final class string {
		
		public static final int app_name = 0x7f050000;
		public static final int hello = 0x7f050001;
		public static final int settings = 0x7f050002;
		public static final int username = 0x7f050003;
	}
}
