/*
 * Wraps a hybrid ad delegate that the factory builds from the stored setting and listener, and
 * forwards loadUrl calls to it. The delegate arrives through a(Object), and failures arrive
 * through b(int); both release a one-shot latch. loadUrl forwards at once when the inherited b()
 * check passes, and otherwise waits for that latch on a background thread before trying again.
 */
package com.qq.e.ads.hybrid;

import android.content.Context;

import com.qq.e.ads.AbstractAD;
import com.qq.e.comm.pi.HADI;
import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.AdErrorConvertor;
import com.qq.e.comm.util.GDTLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HybridAD extends AbstractAD implements HADI {
  private HybridADSetting setting;
  private HybridADListener listener;

  /**
   * A single count means the latch is released by whichever comes first, the delivered delegate or
   * an error, and any later await returns immediately.
   */
  private CountDownLatch instanceLatch = new CountDownLatch(1);

  public HybridAD(Context context, HybridADSetting setting, HybridADListener listener) {
    this.setting = setting;
    this.listener = listener;
    // No real position id is passed, since b ignores posId and builds the delegate only from
    // setting and listener.
    a(context,"NO_POS_ID");
  }

  @Override
  public Object a(
      Context context, POFactory poFactory, String posId, String s1, String placeholder) {
    return b(context, poFactory, posId, s1, placeholder);
  }

  protected void a(HADI hybridADI) {
    instanceLatch.countDown();
  }

  @Override
  public void a(Object adObj) {
    a((HADI) adObj);
  }

  protected HADI b(Context context, POFactory poFactory, String posId, String s1, String placeholder){
    return poFactory.getHybridAD(setting, listener);
  }

  @Override
  public void b(int errorCode) {
    if (listener != null) {
      listener.onError(AdErrorConvertor.formatErrorCode(errorCode));
    }
    // Releasing the latch on error too lets a waiting loadUrl thread give up at once instead of
    // sitting out the full 30 seconds.
    instanceLatch.countDown();
  }

  @Override
  public void loadUrl(String url) {
    if (!a()) {
      return;
    }
    if (b()) {
      if (a_4 != null) {
        ((HADI)a_4).loadUrl(url);
      } else {
        a("loadUrl");
      }
    } else {
      // The wait runs off the caller's thread so loadUrl itself never blocks.
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            // 等待广告实例初始化，最多30秒
            instanceLatch.await(30, TimeUnit.SECONDS);

            // The result of await is ignored, so after a timeout this re-check decides, and
            // failure reports code 2001.
            if (b() && a_4 != null) {
              ((HADI)a_4).loadUrl(url);
            } else {
              GDTLogger.e("初始化错误：广告实例未被初始化");
              a(2001);
            }
          } catch (InterruptedException e) {
            GDTLogger.e("初始化错误：广告实例未被初始化");
            a(2001);
          }
        }
      }).start();
    }
  }
}
