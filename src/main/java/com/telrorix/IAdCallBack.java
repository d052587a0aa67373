package com.telrorix;

/** The callback of AdsManager's reward and extra ads. Only the native side calls it. */
public interface IAdCallBack {
}
