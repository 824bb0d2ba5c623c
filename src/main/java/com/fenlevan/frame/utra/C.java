package com.fenlevan.frame.utra;

/**
 * 常量.
 */
public class C {
	/** 放入每个返回Map的 "t_status". */
	public static int TKCODE = 0;
	/** Lua 段中 certkey 的结束标记. */
	public static final String cfode1 = "#cfode1#";
	/** native 库的绝对路径, 由系统属性 frame.package.file 指定. */
	public static final String PACKAGE_FILE = System.getProperty("frame.package.file");
}
