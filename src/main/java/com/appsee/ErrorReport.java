/*
 * Captures an error snapshot: a name, an optional message and throwable, and one SessionEvent for
 * each live thread carrying that thread's id, name, crash flag and formatted stack. The
 * constructor does all the capture through initialize, so the thread list reflects the moment the
 * report is built. toJSON then writes the fields and the per-thread entries into one JSONObject.
 * The int constructor builds the name from a code, records no message or throwable, and flags no
 * thread as crashed.
 */
package com.appsee;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jcodec.Debug;
import org.jcodec.NIOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ErrorReport {
    private String errorName;
    private String message;
    private List<SessionEvent> threads;
    private Throwable throwable;

    public ErrorReport(int ex) {
        initialize(new StringBuilder().insert(0, NIOUtils.I("")).append(ex).toString(), null, null, false);
    }

    /**
     * The message may be null when the throwable carries none.
     */
    public ErrorReport(Throwable ex) {
        initialize(ex.getClass().getName(), ex.getMessage(), ex, true);
    }

    /**
     * When z is true, frames are walked from the outermost end toward index 0 and the walk stops
     * at the first CrashHandler or CrashReporter frame, so only the callers outside the crash
     * handling are kept. For example, [getStackTrace, x, CrashReporter.y, z, run] keeps run and z,
     * stops at index 2, and after reversing gives [z, run]. A null array returns null.
     */
    private String buildStackTrace(boolean z, StackTraceElement[] stackTraceElementArr) {
        if (stackTraceElementArr != null) {
            if (z) {
                // Keep only the frames below the crash handling classes
                List arrayList = new ArrayList();
                for (int length = stackTraceElementArr.length - 1; length >= 0 && !stackTraceElementArr[length].getClassName().equals(CrashHandler.class.getName()) && !stackTraceElementArr[length].getClassName().equals(CrashReporter.class.getName()); length--) {
                    arrayList.add(stackTraceElementArr[length]);
                }
                Collections.reverse(arrayList);
                stackTraceElementArr = (StackTraceElement[]) arrayList.toArray(new StackTraceElement[arrayList.size()]);
            }
            // The capacity is only a size hint, and the builder grows as needed.
            StringBuilder stringBuilder = new StringBuilder(stackTraceElementArr.length * 3);
            for (StackTraceElement stackTraceElement : stackTraceElementArr) {
                stringBuilder.append(Debug.I("")).append(stackTraceElement.toString()).append(NIOUtils.I(""));
            }
            return stringBuilder.toString();
        }
        return null;
    }

    private void initialize(String str, String str2, Throwable th, boolean currentThread) {
        this.errorName = str;
        this.message = str2;
        this.throwable = th;
        this.threads = new ArrayList();
        Map allStackTraces = Thread.getAllStackTraces();
        for (Thread thread : (Set<Thread>) allStackTraces.keySet()) {
            // Only the thread running initialize has its stack trimmed, and it is flagged as
            // crashed only when currentThread is true, which is the Throwable constructor.
            boolean equals = thread.equals(Thread.currentThread());
            List list = this.threads;
            long id = thread.getId();
            String name = thread.getName();
            boolean crashedThread = currentThread && equals;
            list.add(new SessionEvent(this, id, name, crashedThread, buildStackTrace(equals, (StackTraceElement[]) allStackTraces.get(thread))));
        }
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put(NIOUtils.I(""), this.errorName);
        jSONObject.put(Debug.I(""), this.message);
        // This is the throwable's full stack as text. Reports built from an int code put null
        // here, and org.json then leaves the key out.
        jSONObject.put(NIOUtils.I(""), this.throwable == null ? null : Log.getStackTraceString(this.throwable));
        JSONArray jSONArray = new JSONArray();
        for (SessionEvent sessionEvent : this.threads) {
            jSONArray.put(sessionEvent.toJson());
        }
        jSONObject.put(Debug.I(""), jSONArray);
        return jSONObject;
    }

    public String getErrorName() {
        return this.errorName;
    }

    public String getMessage() {
        return this.message;
    }

    public Throwable getThrowable() {
        return this.throwable;
    }

    public void setErrorName(String str) {
        this.errorName = str;
    }

    public void setMessage(String str) {
        this.message = str;
    }

    public void setThrowable(Throwable th) {
        this.throwable = th;
    }
}
