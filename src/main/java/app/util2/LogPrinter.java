/*
 * The contract LogHelper forwards every call to, one method per level and argument shape. The
 * implementation decides where and how each entry is written.
 */
package app.util2;

/** 日志打印类 */
public interface LogPrinter {

    void wtf(String tag, Throwable tr);

    void fatal(String tag, String msg, Throwable tr);

    void w(String tag, String msg);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable tr);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);

    void e(String tag, Throwable tr);

    void w(String tag, String msg, Throwable tr);

    void critical(String tag, String msg, Throwable tr);

    void i(String tag, String msg);

    void v(String tag, String msg);
}
