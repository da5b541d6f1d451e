/*
 * Lists the processes running under the app's uid and identifies the current process and its name.
 * getAppProcesses asks ActivityManager for the running processes, keeps those whose uid equals the
 * app's, and wraps each one as a ProcessInfo. getCurrentProcess searches that list for the current
 * pid and builds a fallback entry when the pid is absent. That fallback takes its name from
 * getProcessName, which tries platform APIs before a reader and never returns null.
 */
package app.session;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.utils.CollectionUtils;
import app.utils.Preconditions;
import app.utils.ProcessNameReader;

public final class ProcessUtils {
    public static final ProcessUtils instance = new ProcessUtils();

    private ProcessUtils() {
    }

    private final ProcessInfo createProcessInfo(String str, int i, int i2, boolean z) {
        return new ProcessInfo(str, i, i2, z);
    }

    /**
     * A missing ActivityManager or a null process list yields an empty list rather than an error.
     * The last ProcessInfo argument is true only for a process whose name equals the application's
     * default processName, so a secondary process such as "pkg:remote" gets false.
     */
    public final List<ProcessInfo> getAppProcesses(Context context) {
        Preconditions.checkNotNullParameter(context, "context");
        int i = context.getApplicationInfo().uid;
        String str = context.getApplicationInfo().processName;
        Object systemService = context.getSystemService("activity");
        ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager != null ? activityManager.getRunningAppProcesses() : null;
        if (runningAppProcesses == null) {
            runningAppProcesses = CollectionUtils.emptyList();
        }
        Iterable iterable = (Iterable) CollectionUtils.filterNotNull(runningAppProcesses);
        ArrayList arrayList = new ArrayList();
        for (Object obj : iterable) {
            if (((ActivityManager.RunningAppProcessInfo) obj).uid == i) {
                arrayList.add(obj);
            }
        }
        ArrayList arrayList2 = new ArrayList(CollectionUtils.collectionSizeOrDefault(arrayList, 10));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = (ActivityManager.RunningAppProcessInfo) it.next();
            String str2 = runningAppProcessInfo.processName;
            Preconditions.checkNotNullExpressionValue(str2, "runningAppProcessInfo.processName");
            arrayList2.add(new ProcessInfo(str2, runningAppProcessInfo.pid, runningAppProcessInfo.importance, Preconditions.areEqual(runningAppProcessInfo.processName, str)));
        }
        return arrayList2;
    }

    /**
     * A linear search by pid. When the current process is not listed, for example because the list
     * came back empty, a ProcessInfo with importance 0 and a false main-process flag is built from
     * getProcessName.
     */
    public final ProcessInfo getCurrentProcess(Context context) {
        Object obj;
        Preconditions.checkNotNullParameter(context, "context");
        int myPid = Process.myPid();
        Iterator it = ((Iterable) getAppProcesses(context)).iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (((ProcessInfo) obj).getPid() == myPid) {
                break;
            }
        }
        ProcessInfo processInfo2 = (ProcessInfo) obj;
        if (processInfo2 == null) {
            return createProcessInfo(getProcessName(), myPid, 0, false);
        }
        return processInfo2;
    }

    /**
     * Picks a source by API level. From 33 up it uses Process.myProcessName, and from 28 to 32 it
     * uses Application.getProcessName. A null there, or an older level, falls back to
     * ProcessNameReader, and a null from the reader gives the empty string.
     */
    public final String getProcessName() {
        String processName;
        String str;
        String str2;
        if (Build.VERSION.SDK_INT >= 33) {
            String myProcessName = Process.myProcessName();
            Preconditions.checkNotNullExpressionValue(myProcessName, "myProcessName()");
            return myProcessName;
        }
        if (Build.VERSION.SDK_INT < 28 || (processName = Application.getProcessName()) == null) {
            str = null;
        } else {
            str = processName;
        }
        if (str != null) {
            return str;
        }
        String readProcessName = ProcessNameReader.readProcessName();
        if (readProcessName != null) {
            str2 = readProcessName;
        } else {
            str2 = null;
        }
        if (str2 != null) {
            return str2;
        }
        return "";
    }
}
