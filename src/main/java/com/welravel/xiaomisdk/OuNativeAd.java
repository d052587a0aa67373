/*
 * Hosts template native ads inside a fragment whose view is a bare FrameLayout. loadAd chooses a
 * slot type at random using a configured rate, then takes the next id from that type's round-robin
 * pool. It loads an ad into the container and shows the first ad returned. On show, the code
 * reports events and then either passes the container's window position to MsbSdk.showNativeAt or
 * starts a one-second timer that dismisses the ad. A click or dismissal cancels the timer, marks
 * the ad closed and destroys it. loadAd relies on containerView from onCreateView, so the view
 * must exist before loading.
 */
package com.welravel.xiaomisdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class OuNativeAd extends Fragment {

  /**
   * The single shared object used by getInstance; every load and callback reads and writes this
   * object's fields.
   */
  private static OuNativeAd instance;
  private ViewGroup adContainer;
  private MMAdTemplate adTemplate;   // 模板广告的加载类
  private MMTemplateAd templateAd;   // 模板广告
  /**
   * This flag is reset on each load and set by a click or dismissal, so a timer task that fires
   * later skips a second dismissal.
   */
  private boolean adClosed = false;
  /**
   * A new timer is created on each show. The cancel calls are wrapped in try blocks so that a null
   * timer, as on the first show, is simply passed over.
   */
  private Timer dismissTimer;    // 定时强制消失广告计时器
  private ViewGroup containerView; // 广告容器布局
  private boolean useLocation = false;  // 模版广告传入参数是否需要定位
  private String nativeId = "";
  private String nativeType = "";

  /**
   * A null name reports nothing, "mimo" reports NativeMimo, and any other name reports
   * NativeThree.
   */
  private void sendPlatformEvent(String dspName) {
    if (dspName == null) return;
    if ("mimo".equals(dspName)) {
      AdLogger.isAllowed("mimo");
      MsbSdk.getInstance()
          .reportEvent(
              MsbSdk.getInstance().activity,
              "NativeMimo",
              null,
              null
          );
    } else {
      AdLogger.isAllowed("three");
      MsbSdk.getInstance()
          .reportEvent(
              MsbSdk.getInstance().activity,
              "NativeThree",
              null,
              null
          );
    }
  }

  /**
   * Double-checked locking takes the lock only while no instance exists yet.
   */
  public static OuNativeAd getInstance() {
    if (instance == null) {
      synchronized (OuNativeAd.class) {
        if (instance == null) {
          instance = new OuNativeAd();
        }
      }
    }
    return instance;
  }

  /**
   * 展示模板广告
   *
   * @param slot 上图下文 UP_PIC_DOWN_TEXT / 左图右文 LEFT_PIC_RIGHT_TEXT
   */
  private void showAd(final String slot) {
    // The slot argument is the nativeType chosen by loadAd and is passed through unchanged to
    // showNativeAt.
    templateAd.showAd(
        new MMTemplateAd.TemplateAdInteractionListener() {
          @Override
          public void onAdShow() {
            AdLogger.log("原生广告=> onAdShow");
            int[] location = new int[2];
            // getLocationInWindow fills the array with x then y, so a container at window position
            // (0, 1500) sends 0 and 1500.
            adContainer.getLocationInWindow(location);
            int locationX = location[0];
            int locationY = location[1];

            sendPlatformEvent(templateAd.getDspName());
            MsbSdk.getInstance()
                .reportEvent(
                    MsbSdk.getInstance().activity,
                    "原生广告曝光",
                    null,
                    null
                );
            if (useLocation) {
              MsbSdk.getInstance().showNativeAt(slot, locationX, locationY);
            } else { // 模拟剩余时间的计时器;
              // Cancels the timer left from an earlier show before a new one replaces it.
              try {
                dismissTimer.cancel();
                dismissTimer = null;
              } catch (Exception e) {
              }
              dismissTimer = new Timer();
              // After 1000 ms the task hops to the UI thread and dismisses the ad only if nothing
              // has closed it in the meantime.
              dismissTimer.schedule(
                  new TimerTask() {
                    @Override
                    public void run() {
                      MsbSdk.getInstance()
                          .mainActivity
                          .runOnUiThread(
                              new Runnable() {
                                @Override
                                public void run() {
                                  if (!adClosed) {
                                    onAdDismissed();
                                  }
                                }
                              });
                    }
                  },
                  1000
              );
            }
          }

          @Override
          public void onAdClicked() {
            // 停止模拟剩余时间的模拟计时器
            try {
              dismissTimer.cancel();
              dismissTimer = null;
            } catch (Exception e) {
            }
            MsbSdk.getInstance()
                .reportEvent(
                    MsbSdk.getInstance().activity,
                    "原生广告点击",
                    null,
                    null
                );
            AdLogger.log("原生广告=> onAdClicked");
            // The flag is set before dismissing, so a timer that still fires finds the ad closed
            // and does nothing.
            adClosed = true;
            onAdDismissed();
          }

          @Override
          public void onAdDismissed() {
            // 停止模拟剩余时间的模拟计时器
            try {
              dismissTimer.cancel();
              dismissTimer = null;
            } catch (Exception e) {
            }
            adClosed = true;
            AdLogger.log("原生广告=> 关闭  onAdDismissed");
            // Calls the fragment's own onDestroyView directly, which runs destroyAd and drops
            // templateAd.
            onDestroyView();

          }

          @Override
          public void onError(MMAdError mmAdError) {
            AdLogger.log("原生广告=>广告展示出现异常 onError：" + mmAdError.toString());
          }
        });
  }

  // 左图右文广告id的轮询下标
  private static final AtomicInteger leftPicIndex = new AtomicInteger(0);

  // 上图下文广告id的轮询下标
  private static final AtomicInteger upPicIndex = new AtomicInteger(0);


  /**
   * getAndUpdate returns the current index and stores the next one modulo the pool size. With
   * three ids, calls return ids[0], ids[1], ids[2], then ids[0] again. A null or empty pool yields
   * null, which stops loadAd.
   */
  private static String nextLeftPicId() {
    String[] ids = AdIdPool.getInstance().leftPicIds;
    if (ids == null || ids.length == 0) return null;
    //原子自增并取模，保证线程安全 + 循环轮询
    int idx = leftPicIndex.getAndUpdate(i -> (i + 1) % ids.length);
    return ids[idx];
  }

  /**
   * Uses the same round-robin scheme as nextLeftPicId, with its own counter over the up-pic pool.
   */
  private static String nextUpPicId() {
    String[] ids = AdIdPool.getInstance().upPicIds;
    if (ids == null || ids.length == 0) return null;
    int idx = upPicIndex.getAndUpdate(i -> (i + 1) % ids.length);
    return ids[idx];
  }


  /**
   * The null check makes repeated calls harmless, which matters because both dismissal and the
   * fragment lifecycle can reach this method.
   */
  public void destroyAd() {
    if (templateAd != null) {
      templateAd.destroy();
      templateAd = null;
    }
  }

  public void loadAd(boolean enableLocation) {
    // useLocation ends up true only when enableLocation is set and the slot's position key is
    // allowed.
    useLocation = false;
    // Clears the closed state left by the previous ad so that the new ad's timer can dismiss it.
    adClosed = false;
    Map<String, String> slot = pickNativeSlot();
    if (slot == null) return;
    // These keys must match the spelling that pickNativeSlot writes, or the id and type come back
    // null.
    nativeId = slot.get("NaviteId");
    nativeType = slot.get("NaviteType");
    AdLogger.log("原生广告ID：" + nativeId);
    useLocation = enableLocation;
    if (enableLocation) {
      String positionKey;
      // Any type other than LEFT_PIC_RIGHT_TEXT takes its position key from the up-pic config.
      if ("LEFT_PIC_RIGHT_TEXT".equals(nativeType)) {
        positionKey = MsbSdk.getInstance().leftPicConfig.positionKey;
      } else {
        positionKey = MsbSdk.getInstance().upPicConfig.positionKey;
      }
      useLocation = AdLogger.isAllowed(positionKey);
    }

    adContainer = containerView;

    MMAdConfig adConfig = new MMAdConfig();
    adConfig.viewWidth = 1080;
    adConfig.viewHeight = 0; //自适应
    adConfig.setTemplateContainer(adContainer);

    adTemplate = new MMAdTemplate(MsbSdk.getInstance().activity, nativeId);
    // The template is created fresh for each load and set up with onCreate before load is called.
    adTemplate.onCreate();

    adTemplate.load(
        adConfig,
        new MMAdTemplate.TemplateAdListener() {
          @Override
          public void onTemplateAdLoaded(List<MMTemplateAd> list) {
            if (list != null && list.size() > 0) {
              // Only the first ad in the list is used, and any others are ignored.
              templateAd = list.get(0);
              AdLogger.log("原生广告=> 请求成功--AdType：");
              if (templateAd != null) {
                showAd(nativeType);
                MsbSdk.getInstance()
                    .reportEvent(
                        MsbSdk.getInstance().activity,
                        "NativeSuccess",
                        null,
                        null
                    );
              } else {
                AdLogger.log("原生广告=> 加载广告失败，无广告填充1");
              }
            } else {
              MsbSdk.getInstance()
                  .reportEvent(
                      MsbSdk.getInstance().activity,
                      "NativeFailed",
                      null,
                      null
                  );
              AdLogger.log("原生广告=> 加载广告失败，无广告填充2");
            }
          }

          @Override
          public void onTemplateAdLoadError(final MMAdError error) {
            AdLogger.log("原生广告=> 加载广告失败3" + error.toString());
            HashMap<String, Object> reportData =
                new HashMap<String, Object>() {
                  {
                    // The three error parts are joined with "+", so errorCode 1, external code 2
                    // and message "x" become "1+2+x".
                    put("errorCode", error.errorCode + "+" + error.externalErrorCode + "+" + error.errorMessage);
                  }
                };
            MsbSdk.getInstance()
                .reportEvent(
                    MsbSdk.getInstance().activity,
                    "NativeFailed",
                    reportData,
                    null
                );
          }
        }
    );
  }

  public Map<String, String> pickNativeSlot() {
    Random random = new Random();
    Map<String, String> slot = new HashMap<>();
    String adId;
    // nextInt(100) yields 0 to 99, so a leftPicRate of 30 picks left-picture for the values 0 to
    // 29, about 30% of loads. A rate of 0 or less never picks left, and 100 or more always does.
    if (random.nextInt(100) < MsbSdk.getInstance().nativeConfig.leftPicRate) {
      adId = nextLeftPicId();//原生广告ID值;
      // An empty pool gives no slot at all, and the code does not fall back to the other type.
      if (adId == null) return null;
      AdLogger.log("Native_ID_左图右文:" + adId);
      slot.put("NaviteType", "LEFT_PIC_RIGHT_TEXT");
    } else {
      adId = nextUpPicId(); //原生广告ID值;
      if (adId == null) return null;
      AdLogger.log("Native_ID_上图下文:" + adId);
      slot.put("NaviteType", "UP_PIC_DOWN_TEXT");
    }
    slot.put("NaviteId", adId);

    return slot;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The fragment's view is the container that loadAd hands to the ad.
    containerView = new FrameLayout(inflater.getContext());
    return containerView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    // 在Fragment#onDestroyView()时，进行对广告的销毁。
    super.onDestroyView();

    // Destroying the ad here ties its lifetime to the fragment's view, whether the view is torn
    // down by the system or by onAdDismissed.
    destroyAd();
  }
}
