/*
 * Logging facade whose output methods all have empty bodies, so calls compile and cost little but
 * print nothing. The exception helpers walk the stack trace and pass each frame to error, so they
 * emit no output either while those bodies stay empty.
 */
package shouji.gexing.framework.utils;

public class DebugUtils
{
	public final static String TAG="gexing_groups";
	
	/** 是否调试跟踪 */
	public static final boolean ISTRACE=false;
	
	public final static String ERROR="error";
	
	public final static String ISNULL="isnull";
	
	public final static String IMAGE_NULL="imageNull";
	
	public static void syso(String msg){
	}
	
	
	public static void debug(String tag,String msg) {
	}

	public static void debug(String msg) {
	}
	
	public static void error(String tag,String msg) {
	}

	public static void error(String msg) {
	}
	
	public static void  exception(Exception e){
		// Emits a header line, the exception text, then one line per stack frame, e.g. three
		// frames give five calls.
		error("异常:");
		error("Caused by:"+e.toString());
		StackTraceElement[] ste = e.getStackTrace();
		for(StackTraceElement st:ste)
		{
			error(st.toString());
		}
	}
	
	public static void exception(String tag, Exception e) {
		error(tag,"异常:");
		error(tag,"Caused by:"+e.toString());
		StackTraceElement[] ste = e.getStackTrace();
		for(StackTraceElement st:ste)
		{
			error(tag,st.toString());
		}
	}
	
	public static <T> void isNull(String name, T obj){
	}
	
	
	public static void imageNull(String msg) {
	}
}
