/*
 * Offers static d, i, w and e logging entry points plus helpers that convert between streams and
 * strings. The no-argument and single-object overloads of each level forward to the (tag, varargs)
 * form of that level with the default tag, and with the default message when none is given.
 * wrapperContent pairs a tag with a call-site prefix read from the current stack and with message
 * text built by getObjectsString.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MLog {
    private static final String LOG_DEFAULT_MESSAGE = "execute";
    private static final String LOG_DEFAULT_TAG = "ECalendar";
    @SuppressWarnings("unused")
    private static final String LOG_FORMAT = "%1$s\n%2$s";

    /********************************************************/
    // d的重载
    public static void d() {
        d(LOG_DEFAULT_TAG, LOG_DEFAULT_MESSAGE);
    }

    /**
     * A lone String argument binds here rather than to the varargs form, so d("x") becomes
     * d(LOG_DEFAULT_TAG, "x").
     */
    public static void d(Object msg) {
        d(LOG_DEFAULT_TAG, msg);
    }

    /********************************************************/
    // i的重载
    public static void i() {
        i(LOG_DEFAULT_TAG, LOG_DEFAULT_MESSAGE);
    }

    public static void i(Object msg) {
        i(LOG_DEFAULT_TAG, msg);

    }

    /********************************************************/
    // w的重载
    public static void w() {
        w(LOG_DEFAULT_TAG, LOG_DEFAULT_MESSAGE);
    }

    public static void w(Object msg) {
        w(LOG_DEFAULT_TAG, msg);
    }

    /********************************************************/
    // e的重载
    public static void e() {
        e(LOG_DEFAULT_TAG, LOG_DEFAULT_MESSAGE);
    }

    public static void e(Object msg) {
        e(LOG_DEFAULT_TAG, msg);
    }
    
    /********************************************************/
    // 由InputStream得到String
    public static String convertStreamToString(InputStream is) {
        // Reads with the platform default charset; the reader wraps is, so closing it in finally
        // also closes the caller's stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        try {
            String line = null;
            // readLine strips each terminator and "\n" is re-added, so "a\r\nb" comes back as
            // "a\nb\n". An IOException ends the loop, and the text read so far is returned.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            	e.printStackTrace();
            }
        }
        return sb.toString();
    }
    /***************************************************/
    // 由String得到InputStream
    public static InputStream getIsFromStr(final String str){
        InputStream is = null;
        // getBytes uses the platform default charset; a null str throws here, which is caught,
        // logged as "Error! " through d, and leaves null as the result.
        try {
            is = new ByteArrayInputStream(str.getBytes());
        } catch (Exception e) {
            d("Error! ");
        }
        return is;
    }

    /********************************************************/
    /**
     * 封装信息
     * 
     *            调试的信息
     * @return 封装之后的调试信息
     */
    public static String[] wrapperContent(String tag,Object... objects) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            StackTraceElement targetElement;
            // The prefix comes from frame 4 of the stack, or from frame 5 when frame 4 is still in
            // MLog.java, so a call routed through one more MLog overload reports the outside
            // caller. Any failure, such as a short stack or a null file name, is caught and leaves
            // the prefix empty.
            if (trace[4].getFileName().equals("MLog.java")) {
                targetElement = trace[5];
            } else {
                targetElement = trace[4];
            }
            String className = targetElement.getFileName();
            String methodName = targetElement.getMethodName();
            int lineNumber = targetElement.getLineNumber();
            stringBuilder.append("(").append(className).append(":").append(lineNumber) // 添加类名，方法名，和代码行数
                    .append(") ").append("#").append(methodName).append(" : ");
        } catch (Exception e) {
        	e.printStackTrace();
        }
        String lTag = tag;
        if (lTag == null) {
            lTag = LOG_DEFAULT_TAG;
        }

        String lLogContent;
        if (objects == null) {
            lLogContent = "null";
        } else {
            lLogContent = getObjectsString(objects);
        }

        // The array always holds the tag (LOG_DEFAULT_TAG when null), the call-site prefix such as
        // "(Foo.java:42) #onCreate : ", and the message text, which is "null" for a null array.
        return new String[] { lTag, stringBuilder.toString(), lLogContent };
    }

    /**
     * 将object转化为String,考虑到了“对象传递为null”的情况
     * 
     *            需要转化的对象
     * @return 转化后的String
     */
    public static String getObjectsString(Object... objects) {
        // With two or more objects, each is followed by a space, so ("a", null, 3) gives "a null 3
        // ". A single object is returned without the space, and an empty array reaches objects[0]
        // and throws ArrayIndexOutOfBoundsException.
        if (objects.length > 1) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                if (object == null) {
                    stringBuilder.append("null").append(" ");
                } else {
                    stringBuilder.append(object.toString()).append(" ");
                }

            }
            return stringBuilder.toString();
        } else {
            Object object = objects[0];
            return object == null ? "null" : object.toString();
        }

    }
    
    public static InputStream PrintAndReturnIs(InputStream is,Context context) {
        return is;
    }

    public static void d(String tag, Object... objects) {
        if (null == objects) {
            return;
        }
    }

    public static void e(String tag, Object... objects) {
        if (null == objects) {
            return;
        }
    }

    public static void i(String tag, Object... objects) {
        if (null == objects) {
            return;
        }
    }

    public static void w(String tag, Object... objects) {
        if (null == objects) {
            return;
        }
    }
}
