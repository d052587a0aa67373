/*
 * Stand-in for Tencent's GDT ad SDK (not served): the base of its ads. It creates the ad instance
 * off the main thread through the subclass and hands it, or the error code, back to it.
 */
package com.qq.e.ads;

import android.content.Context;

import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.GDTLogger;

public abstract class AbstractAD {
    /** Creation failed because there was no context. */
    public static final int ERROR_NO_CONTEXT = 4001;
    /** Creation threw. */
    public static final int ERROR_CREATE = 6000;

    /** The ad instance, once created. */
    protected volatile Object a_4;
    private volatile boolean failed;
    private volatile boolean ready;

    public abstract Object a(Context context, POFactory poFactory, String posId, String s1, String placeholder);

    public abstract void a(Object adObj);

    public abstract void b(int errorCode);

    protected void a(final Context context, final String posId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    failed = true;
                    b(ERROR_NO_CONTEXT);
                    return;
                }
                Object instance;
                try {
                    instance = a(context, new POFactory(), posId, null, null);
                } catch (RuntimeException e) {
                    failed = true;
                    b(ERROR_CREATE);
                    return;
                }
                a_4 = instance;
                ready = true;
                a(instance);
            }
        }).start();
    }

    /** False once creation failed. */
    protected boolean a() {
        return !failed;
    }

    /** Whether the ad instance is ready. */
    protected boolean b() {
        return ready;
    }

    /** Logs that the method ran before the ad instance existed. */
    protected void a(String method) {
        GDTLogger.e(method + " called before the ad instance was created");
    }

    protected void a(int errorCode) {
        b(errorCode);
    }
}
