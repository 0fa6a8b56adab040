/*
 * Declares only static native methods, all returning String. The overloads of interface10,
 * interface16 and interface21 are told apart by their parameter lists. The bodies come from a
 * native library, and a call made before it is loaded fails with UnsatisfiedLinkError.
 */
package com.meituan.android.common.dfingerprint.v3;

/**
 * Has no fields or Java logic; every method is static, so callers need no instance.
 */
public class DFPTest {
	public static native String interface10(String src, String src1, String key,String iv);
	public static native String interface10(android.content.Context ctx, String s);
	public static native String interface10(android.content.Context ctx, String src, String key);
	public static native String interface10(android.content.Context ctx, String src, String src1,String src2);
	/**
	 * The overload DFPCollector calls, passing the app context, EGL data, sensor JSON, battery
	 * JSON, env-check data and device JSON. It receives back the string that DFPCollector then
	 * compresses and encrypts.
	 */
	public static native String interface10(android.content.Context ctx, String src, String src1, String src2,String src3, String src4);
	public static native String interface10(android.content.Context ctx, String src, int key);
	public static native String interface10(android.content.Context ctx, String src, int key, String src1, String src2);
	public static native String interface10(android.content.Context ctx,String src,String key,int src3);
	public static native String interface10(int key, String pkn, String key1,String iv,String src1);

	public static native String interface11(android.content.Context ctx);
	public static native String interface12(android.content.Context ctx, String key,int src2);
	public static native String interface13(android.content.Context ctx, int src1, String src2);
	public static native String interface14(android.content.Context ctx,String src,String key,String src3);
	public static native String interface15(android.content.Context c);
	public static native String interface16(android.content.Context cx,int index);
	public static native String interface16(android.content.Context context, String pkn,String src,String key);
	public static native String interface16();
	public static native String interface16(android.content.Context ctx, String src);

   public static native String interface18(android.content.Context cx, String src,int src1);

 public static native String interface21();
public static native String interface21(android.content.Context context, int idx);
public static native String interface21(android.content.Context ctx, String pkn);
public static native String interface21(android.content.Context context, String pkn, int idx);
public static native String interface22(android.content.Context ctx, String pkn,String file,String algorithm);

}
