/*
 * Formats log lines, names the calling class and method from the thread's stack trace, and writes
 * them to the Android log under one tag. Each thread keeps its own context label and scope indent
 * in ThreadLocals. LogScopeEnter adds an indent after writing its line and LogScopeExit removes
 * one before writing, so calls made inside a scope are shown nested beneath it. Every public entry
 * point goes through log, which applies the isLogsEnabled switch from VoXIPDefaultsInternal and
 * picks the Android log priority from the level. Entry points must be called directly from the
 * code being logged, because the caller is read from a fixed stack depth.
 */
package com.solvidor.VOIPManagerAndroid;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class VoXIPLogger {

   private static final String LOGGER_TAG = "VoXIP_API";
   private static final int SCOPE_INDENT = 2;
   private static final int SCOPE_MAX = 30;
   /**
    * The static block sets these only for the thread that loads the class. On any other thread,
    * get() starts out null, which is why log and pushScopeIndent treat null as an empty string.
    */
   private static ThreadLocal context = new ThreadLocal();
   private static ThreadLocal scope = new ThreadLocal();

   static {
      context.set("");
      scope.set("");
   }

   public static void LogError(String msg) {
      // Frame 3 is taken as the caller, so calling through an extra helper would report the helper
      // instead. The class name keeps only the text after the last '.', e.g.
      // "com.solvidor.VOIPManagerAndroid.VoXIPDeviceManager" becomes "VoXIPDeviceManager".
      log(VoXIPLogLevel.VoXIPLogLevel_Error, Thread.currentThread().getStackTrace()[3].getClassName()
                                                   .substring(Thread.currentThread().getStackTrace()[3].getClassName()
                                                                    .lastIndexOf('.') + 1), Thread.currentThread()
                                                                                                  .getStackTrace()[3].getMethodName(), msg);
   }

   /**
    * The exception's stack trace is printed into a string so it becomes part of the same log line,
    * after the exception message.
    */
   public static void LogError(String msg, Exception e) {
      final StringWriter stringOut = new StringWriter();
      e.printStackTrace(new PrintWriter(stringOut, true));

      log(VoXIPLogLevel.VoXIPLogLevel_Error, Thread.currentThread().getStackTrace()[3].getClassName()
                                                   .substring(Thread.currentThread().getStackTrace()[3].getClassName()
                                                                    .lastIndexOf('.') + 1), Thread.currentThread()
                                                                                                  .getStackTrace()[3].getMethodName(), msg + " Exception:" + e.getMessage() + " Trace: " + stringOut
                                                                                                                                                                                          .getBuffer().toString());
   }

   public static void LogCritical(String msg) {
      log(VoXIPLogLevel.VoXIPLogLevel_Critical, Thread.currentThread().getStackTrace()[3].getClassName()
                                                      .substring(Thread.currentThread().getStackTrace()[3].getClassName()
                                                                       .lastIndexOf('.') + 1), Thread.currentThread()
                                                                                                     .getStackTrace()[3]. getMethodName(), msg);
   }

   public static void LogDebug(String msg) {
      log(VoXIPLogLevel.VoXIPLogLevel_Debug, Thread.currentThread().getStackTrace()[3].getClassName()
                                                   .substring(Thread.currentThread().getStackTrace()[3].getClassName()
                                                                    .lastIndexOf('.') + 1), Thread.currentThread()
                                                                                                  .getStackTrace()[3].getMethodName(), msg);
   }

   /**
    * Every deprecated call is written at Debug level, with DEPRECATED in the class position and
    * the caller's tag in the method position, whatever level is passed in.
    */
   public static void LogDeprecated(VoXIPLogLevel level, String tag, String msg) {
      log(VoXIPLogLevel.VoXIPLogLevel_Debug, "DEPRECATED", tag, msg);
   }

   public static void LogInfo(String msg) {
      log(VoXIPLogLevel.VoXIPLogLevel_Info, Thread.currentThread().getStackTrace()[3].getClassName()
                                                  .substring(Thread.currentThread().getStackTrace()[3].getClassName()
                                                                   .lastIndexOf('.') + 1), Thread.currentThread()
                                                                                                 .getStackTrace()[3].getMethodName(), msg);
   }

   public static void LogScopeEnter(String... keyValue) {
      StringBuilder sb = new StringBuilder();
      // Arguments are read as name/value pairs and are appended only when their count is even and
      // non-zero; an odd count leaves the signature bare. For example, ("isBright", "true")
      // becomes "(isBright=true)" once the trailing comma is swapped for the closing parenthesis.
      if (keyValue.length > 0 && keyValue.length % 2 == 0) {
         sb.append('(');
         for (int i = 0; i < keyValue.length; i += 2) {
            sb.append(keyValue[i]);
            sb.append('=');
            sb.append(keyValue[i + 1]);
            sb.append(',');
         }

         // replace last ',' with ')'
         sb.deleteCharAt(sb.length() - 1).append(')');
      }

      StackTraceElement[] l = Thread.currentThread().getStackTrace();
      String className = l[3].getClassName();

      // Frame 3 is the method that called LogScopeEnter. The line is written before the indent
      // grows, so the enter line sits at the caller's own depth.
      logTrace(className.substring(className.lastIndexOf('.') + 1), l[3].getMethodName() + sb, "enter");
      pushScopeIndent();
   }

   public static void LogScopeExit() {
      // Shrinking the indent before writing puts the exit line at the same depth as its matching
      // enter line.
      popScopeIndent();
      StackTraceElement[] l = Thread.currentThread().getStackTrace();
      String className = l[3].getClassName();

      logTrace(className.substring(className.lastIndexOf('.') + 1), l[3].getMethodName(), "exit");
   }

   public static void LogStream(String msg) {
      log(VoXIPLogLevel.VoXIPLogLevel_Stream, Thread.currentThread().getStackTrace()[3].getClassName()
                                                    .substring(Thread.currentThread().getStackTrace()[3].getClassName()
                                                                     .lastIndexOf('.') + 1), Thread.currentThread()
                                                                                                   .getStackTrace()[3].getMethodName(), msg);
   }

   public static void LogWarn(String msg) {
      log(VoXIPLogLevel.VoXIPLogLevel_Warn, Thread.currentThread().getStackTrace()[3].getClassName()
                                                  .substring(Thread.currentThread().getStackTrace()[3].getClassName()
                                                                   .lastIndexOf('.') + 1), Thread.currentThread()
                                                                                                 .getStackTrace()[3].getMethodName(), msg);
   }

   /**
    * Sets the label printed in the second bracket for the current thread only; null is stored as
    * an empty string.
    */
   public static void SetContext(String ctx) {
      if (ctx != null) {
         context.set(ctx);
      } else {
         context.set("");
      }
   }

   private static void log(VoXIPLogLevel level, String filename, String methodSignature, String msg) {
      // Critical messages are written even when logging is switched off; every other level needs
      // isLogsEnabled.
      if (VoXIPLogLevel.VoXIPLogLevel_Critical == level || true == VoXIPDefaultsInternal.isLogsEnabled) {
         String ctx = (String) context.get();
         String scp = (String) scope.get();

         if (ctx == null) {
            ctx = "";
            context.set(ctx);
         }

         if (scp == null) {
            scp = "";
            scope.set(scp);
         }

         // The level text is five characters and the context is padded or cut to exactly 15, so
         // the columns line up. For example, level Debug, context "call", one scope level, class
         // VoXIPDeviceManager and method StartProximitySensor give "[DEBUG] [call           ]
         // ..VoXIPDeviceManager.StartProximitySensor - called".
         final String log = String.format("[%s] [%-15.15s] %s%s.%s - %s", level.toString(), ctx, scp, filename, methodSignature, msg);
         // Error and Critical both go out at Android error priority, and Trace goes out as
         // verbose.
         switch (level) {
            case VoXIPLogLevel_Error:
            case VoXIPLogLevel_Critical:
               Log.e(LOGGER_TAG, log);
               break;

            case VoXIPLogLevel_Warn:
               Log.w(LOGGER_TAG, log);
               break;

            case VoXIPLogLevel_Debug:
               Log.d(LOGGER_TAG, log);
               break;

            case VoXIPLogLevel_Info:
               Log.i(LOGGER_TAG, log);
               break;

            case VoXIPLogLevel_Trace:
               Log.v(LOGGER_TAG, log);
               break;
         }
      }
   }

   private static void logTrace(String filename, String methodSignature, String msg) {
      log(VoXIPLogLevel.VoXIPLogLevel_Trace, filename, methodSignature, msg);
   }

   private static void popScopeIndent() {
      String s = (String) scope.get();
      // Does nothing when the indent is already shorter than one step, so an extra exit never
      // makes it negative.
      if (s != null && s.length() >= SCOPE_INDENT) {
         s = s.substring(SCOPE_INDENT);
         scope.set(s);
      }
   }

   private static void pushScopeIndent() {
      String s = (String) scope.get();
      if (null == s) {
         s = "";
      }

      // Each level adds two dots, capped at 30 characters, so nesting beyond 15 levels adds no
      // further indent.
      if (s.length() + SCOPE_INDENT > SCOPE_MAX) {
         return;
      }

      for (int i = 0; i < SCOPE_INDENT; i++) {
         s += ".";
      }
      scope.set(s);
   }

   /**
    * The numeric values are distinct bit flags, with All covering the low eight bits. value()
    * exposes them, while log compares the constants themselves.
    */
   public enum VoXIPLogLevel {
      VoXIPLogLevel_Disabled(0),
      VoXIPLogLevel_Critical(1),
      VoXIPLogLevel_Error(2),
      VoXIPLogLevel_Warn(4),
      VoXIPLogLevel_Debug(8),
      VoXIPLogLevel_Info(16),
      VoXIPLogLevel_Trace(32),
      VoXIPLogLevel_Stream(64),
      VoXIPLogLevel_All(255);
      private int level;

      VoXIPLogLevel(int lvl) {
         this.level = lvl;
      }

      public int value() {
         return this.level;
      }

      @Override
      public String toString() {
         String str;

         switch (this) {
            case VoXIPLogLevel_Critical:
               str = "CRTCL";
               break;

            case VoXIPLogLevel_Debug:
               str = "DEBUG";
               break;

            case VoXIPLogLevel_Error:
               str = "ERROR";
               break;

            case VoXIPLogLevel_Info:
               str = "INFO ";
               break;

            case VoXIPLogLevel_Stream:
               str = "STRM ";
               break;

            case VoXIPLogLevel_Trace:
               str = "TRACE";
               break;

            case VoXIPLogLevel_Warn:
               str = "WARN ";
               break;

            default:
               str = "N/A";
               break;
         }
         return str;
      }
   }
}
