package com.talrodex.androiddownloadcomponent;

public final class R {
private R() {
	
}

public static final class style {
private style() {
	
}

public static final int AppBaseTheme = 0x7f0c0005      ;
public static final int AppTheme     = 0x7f0c0006      ;
}

public static final class string {
private string() {
   }
public static final int app_name = 0x7f0b0027      ;
}


}
