/*
 * Holds the ad slot ids in a process-wide singleton. Its fields are public and mutable, so callers
 * and tests can swap the id arrays at run time.
 */
package com.welravel.xiaomisdk;

/** The ad ids of the Xiaomi mediation slots; the native ids are taken round-robin. */
public class AdIdPool {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AdIdPool instance = new AdIdPool();

    public String splashId = "splash_1001";
    public String[] leftPicIds = {"native_left_pic_1001", "native_left_pic_1002"};
    public String[] upPicIds = {"native_up_pic_1001", "native_up_pic_1002"};

    public static AdIdPool getInstance() {
        return instance;
    }
}
