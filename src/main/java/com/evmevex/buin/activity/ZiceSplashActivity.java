package com.evmevex.buin.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;

import celb.utils.DensityUtil;
import celb.utils.MLog;

import com.blankj.utilcode.util.ScreenUtils;
import com.ffxiaomi.sdk.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.msb.xiaomisdk.MsbSdkManager;
import org.msb.xiaomisdk.SplashCallback;

public class ZiceSplashActivity extends Activity {

    private String TAG = "ZiceSplashActivity";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient splashConfigClient = new OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .callTimeout(3, TimeUnit.SECONDS)
            .build();
    /**
     * Kept so onDestroy can cancel a request that is still in flight; it is null before the
     * request is made and after destroy.
     */
    private Call splashConfigCall;
    private ConstraintLayout rootLayout;
    private Guideline bottomGuide;
    private ImageView splashImageView;
    private ConstraintLayout gameInfoContainer;
    private TextView gameCopyrightView;
    /**
     * Set only once a non-blank media_id is found, so each activity instance sends the request at
     * most once.
     */
    private boolean splashConfigRequested = false;
    private String pendingCopyRightText;


    /**
     * Static handle to the current instance; onDestroy clears it only if it still refers to that
     * instance.
     */
    private static Activity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before the brought-to-front check, so even an instance that finishes at once
        // holds the static reference until its own onDestroy.
        app = this;
        // When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity finishes
        // straight away, with no config request, no ad and no main-screen launch from this
        // instance.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        requestSplashConfigIfNeeded();
        // Only adFailed and adDismissed move on via next(); adShow and adClick just log.
        MsbSdkManager.showSplashAd(new SplashCallback() {
            @Override
            public void adShow() {
                MLog.info(TAG, "adShow");
            }

            @Override
            public void adFailed() {
                MLog.info(TAG, "adFailed");
                next();
            }

            @Override
            public void adClick() {
                MLog.info(TAG, "adClick");
            }

            @Override
            public void adDismissed() {
                MLog.info(TAG, "adDismissed");
                next();
            }
        }, this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so that a next() call arriving while the activity is in the background
        // defers instead of building views.
        mCanJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs next() when an earlier deferred call set mCanJump while the activity was paused.
        // The first resume after onCreate finds the field false, so it only sets the flag for
        // later calls.
        if (mCanJump) {
            next();
        }
        mCanJump = true;
    }

    /**
     * Called only when the activity handles the change itself instead of being recreated; each
     * helper returns early if next() has not built its view yet, and the change to the info box
     * layout is animated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final boolean isLandscape = ScreenUtils.isLandscape();
        updateBottomGuide(isLandscape);
        updateSplashImage(isLandscape);
        updateGameInfoContainerPadding(isLandscape);
        updateGameInfoLayout(isLandscape, true);
    }

    /**
     * True while resumed and able to show the splash screen; a deferred next() also sets it so the
     * following onResume retries.
     */
    private boolean mCanJump = false;

    /**
     * Builds the whole view tree in code and schedules the switch to MyMainActivity. When the flag
     * is false it only sets the flag. For example, if the ad is dismissed while paused, the flag
     * becomes true, onResume then sees true and calls next(), which builds the layout.
     */
    private void next() {

        if (mCanJump) {
            boolean isLandscape = ScreenUtils.isLandscape();

            rootLayout = new ConstraintLayout(this);
            rootLayout.setId(R.id.splash_root);
            rootLayout.setBackgroundColor(Color.WHITE);
            // Replaces the content with a new white root; the ids set on the views here are what
            // the constraints and ConstraintSet calls refer to.
            setContentView(rootLayout);

            bottomGuide = new Guideline(this);
            bottomGuide.setId(R.id.splash_bottom_guideline);
            ConstraintLayout.LayoutParams guideParams =
                    new ConstraintLayout.LayoutParams(0, 0);
            guideParams.orientation = ConstraintLayout.LayoutParams.HORIZONTAL;
            // Horizontal guideline at 95% of the height in portrait and at the very bottom in
            // landscape; the info box's bottom edge is pinned to it below.
            guideParams.guidePercent = isLandscape ? 1f : 0.95f;
            rootLayout.addView(bottomGuide, guideParams);

            splashImageView = new ImageView(this);
            splashImageView.setId(R.id.splash_image);
            updateSplashImage(isLandscape);
            splashImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // A size of 0×0 with all four edges on the parent means match-constraint, so the image
            // fills the root; FIT_XY stretches it without keeping its aspect ratio.
            ConstraintLayout.LayoutParams imageParams =
                    new ConstraintLayout.LayoutParams(0, 0);
            imageParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            imageParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            imageParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            imageParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            rootLayout.addView(splashImageView, imageParams);

            gameInfoContainer = new ConstraintLayout(this);
            gameInfoContainer.setId(R.id.splash_info_container);
            updateGameInfoContainerPadding(isLandscape);
            // White card with rounded corners and a 1 dp light grey border, and 3 dp elevation,
            // all converted to pixels for the screen density.
            GradientDrawable infoBg = new GradientDrawable();
            infoBg.setColor(Color.WHITE);
            infoBg.setStroke(DensityUtil.dip2px(this, 1), Color.parseColor("#E0E0E0"));
            infoBg.setCornerRadius(DensityUtil.dip2px(this, 6));
            gameInfoContainer.setBackground(infoBg);
            gameInfoContainer.setElevation(DensityUtil.dip2px(this, 3));
            ConstraintLayout.LayoutParams containerParams =
                    new ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT);
            containerParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            containerParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            containerParams.bottomToBottom = R.id.splash_bottom_guideline;
            rootLayout.addView(gameInfoContainer, containerParams);
            gameInfoContainer.setVisibility(View.GONE);

            gameCopyrightView = new TextView(this);
            gameCopyrightView.setId(R.id.splash_game_copyright);
            gameCopyrightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            gameCopyrightView.setTextColor(Color.parseColor("#666666"));
            gameCopyrightView.setVisibility(View.GONE);
            gameCopyrightView.setEllipsize(TextUtils.TruncateAt.END);
            gameCopyrightView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            gameInfoContainer.addView(
                    gameCopyrightView,
                    new ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT));
            // First layout pass runs without animation; then any text that arrived from the
            // network before the views existed is applied.
            updateGameInfoLayout(isLandscape, false);
            applyPendingCopyRightText();

            // The main screen opens 2600 ms after the layout is built; onDestroy removes this
            // runnable if the activity goes away first.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ZiceSplashActivity.this, MyMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 2600);
        } else {
            mCanJump = true;
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back and home key events, so the back key does not close the
        // splash.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (splashConfigCall != null) {
            splashConfigCall.cancel();
            splashConfigCall = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        // Another instance may have replaced the static reference, so it is cleared only if it
        // still points here.
        if (app == this) {
            app = null;
        }
        super.onDestroy();
    }

    /**
     * The callback runs on an OkHttp worker thread, so parsing happens there and only the final
     * text is handed to the main thread.
     */
    private void requestSplashConfigIfNeeded() {
        if (splashConfigRequested) {
            return;
        }

        String mediaId = getMediaIdFromRes();
        // A missing or blank media_id means no request is sent, and the flag stays false.
        if (TextUtils.isEmpty(mediaId)) {
            return;
        }

        splashConfigRequested = true;
        Request request = new Request.Builder()
                .url("http://config.splash.example/v1/" + mediaId + ".json")
                .get()
                .build();
        splashConfigCall = splashConfigClient.newCall(request);
        splashConfigCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MLog.info(TAG, "requestSplashConfigIfNeeded onFailure: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Try-with-resources closes the response on every path, including the early
                // returns.
                try (Response ignored = response) {
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }

                    // Malformed JSON throws into the catch below and is only logged.
                    JSONObject config = new JSONObject(response.body().string());
                    if (!config.optBoolean("SHOW_COPY_RIGHT", false)) {
                        return;
                    }

                    String copyRight = config.optString("COPY_RIGHT", "").trim();
                    String copyRightNo = config.optString("COPY_RIGHT_NO", "").trim();
                    String copyRightText = buildCopyRightText(copyRight, copyRightNo);
                    if (TextUtils.isEmpty(copyRightText)) {
                        return;
                    }

                    // View changes must happen on the main thread, so the text is posted through
                    // mainHandler.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            applyCopyRightText(copyRightText);
                        }
                    });
                } catch (Exception e) {
                    MLog.info(TAG, "requestSplashConfigIfNeeded parse failed: " + e.getMessage());
                }
            }
        });
    }

    private String getMediaIdFromRes() {
        // Looks the string up by name at runtime; 0 means the package has no such resource.
        int resId = getResources().getIdentifier("media_id", "string", getPackageName());
        if (resId == 0) {
            return null;
        }

        String mediaId = getString(resId);
        if (TextUtils.isEmpty(mediaId)) {
            return null;
        }

        // After trimming, a value made only of whitespace becomes null, the same as a missing one.
        mediaId = mediaId.trim();
        return TextUtils.isEmpty(mediaId) ? null : mediaId;
    }

    /**
     * Joins the two parts with two spaces when both are present, otherwise returns whichever is
     * non-empty. Example: "A" and "No.1" give "A  No.1"; "" and "No.1" give "No.1"; two empty
     * parts give "", which the caller rejects.
     */
    private String buildCopyRightText(String copyRight, String copyRightNo) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(copyRight)) {
            builder.append(copyRight);
        }
        if (!TextUtils.isEmpty(copyRightNo)) {
            if (builder.length() > 0) {
                builder.append("  ");
            }
            builder.append(copyRightNo);
        }
        return builder.toString();
    }

    /**
     * Stores the text first so it is kept until the views exist; if next() has not run yet or the
     * activity is finishing, nothing else happens. The text is made visible before
     * updateGameInfoLayout runs, so its hasCopyRight check passes, and the box is shown last.
     */
    private void applyCopyRightText(String copyRightText) {
        pendingCopyRightText = copyRightText;
        if (gameCopyrightView == null || isFinishing()) {
            return;
        }
        gameCopyrightView.setText(copyRightText);
        gameCopyrightView.setVisibility(View.VISIBLE);
        updateGameInfoLayout(ScreenUtils.isLandscape(), true);
        gameInfoContainer.setVisibility(View.VISIBLE);
    }

    private void applyPendingCopyRightText() {
        if (TextUtils.isEmpty(pendingCopyRightText)) {
            return;
        }
        applyCopyRightText(pendingCopyRightText);
    }

    private void updateSplashImage(boolean isLandscape) {
        if (splashImageView == null) {
            return;
        }
        // Picks the landscape or the portrait drawable.
        splashImageView.setImageResource(isLandscape ? R.drawable.zice_splash_land : R.drawable.zice_splash);
    }

    private void updateBottomGuide(boolean isLandscape) {
        if (bottomGuide == null) {
            return;
        }

        // Changes go through setLayoutParams so that the guideline moves on the next layout pass.
        ConstraintLayout.LayoutParams guideParams =
                (ConstraintLayout.LayoutParams) bottomGuide.getLayoutParams();
        guideParams.guidePercent = isLandscape ? 1f : 0.95f;
        bottomGuide.setLayoutParams(guideParams);
    }

    private void updateGameInfoContainerPadding(boolean isLandscape) {
        if (gameInfoContainer == null) {
            return;
        }

        // Landscape padding is 5 dp top and bottom and 20 dp at the sides; portrait padding is 8
        // dp top and bottom and 16 dp at the sides.
        int padding = DensityUtil.dip2px(this, isLandscape ? 5 : 8);
        if (isLandscape) {
            gameInfoContainer.setPadding(padding * 4, padding, padding * 4, padding);
        } else {
            gameInfoContainer.setPadding(padding * 2, padding, padding * 2, padding);
        }
    }

    private void updateGameInfoLayout(boolean isLandscape, boolean animate) {
        if (gameInfoContainer == null || gameCopyrightView == null) {
            return;
        }

        int gameNameId = R.id.splash_game_name;
        int copyrightId = R.id.splash_game_copyright;
        int spacing = DensityUtil.dip2px(this, isLandscape ? 10 : 6);
        boolean hasCopyRight = gameCopyrightView.getVisibility() == View.VISIBLE
                && !TextUtils.isEmpty(gameCopyrightView.getText());

        int maxCopyrightWidth = (int) (ScreenUtils.getScreenWidth() * (isLandscape ? 0.42f : 0.7f));
        gameCopyrightView.setMaxWidth(maxCopyrightWidth);
        gameCopyrightView.setSingleLine(isLandscape);

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(gameInfoContainer);
        // Clearing all earlier constraints for both ids means that after an orientation change no
        // side-by-side and stacked connections are left mixed.
        constraintSet.clear(gameNameId);
        constraintSet.clear(copyrightId);
        constraintSet.constrainWidth(gameNameId, ConstraintSet.WRAP_CONTENT);
        constraintSet.constrainHeight(gameNameId, ConstraintSet.WRAP_CONTENT);
        constraintSet.constrainWidth(copyrightId, ConstraintSet.WRAP_CONTENT);
        constraintSet.constrainHeight(copyrightId, ConstraintSet.WRAP_CONTENT);

        if (hasCopyRight) {
            if (isLandscape) {
                constraintSet.connect(gameNameId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                constraintSet.connect(gameNameId, ConstraintSet.END, copyrightId, ConstraintSet.START, spacing);
                constraintSet.connect(copyrightId, ConstraintSet.START, gameNameId, ConstraintSet.END);
                constraintSet.connect(copyrightId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                // The chain style is set on the head of the chain, the game name.
                constraintSet.setHorizontalChainStyle(gameNameId, ConstraintSet.CHAIN_PACKED);
                constraintSet.centerVertically(gameNameId, ConstraintSet.PARENT_ID);
                constraintSet.centerVertically(copyrightId, ConstraintSet.PARENT_ID);
            } else {
                constraintSet.connect(gameNameId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                constraintSet.connect(gameNameId, ConstraintSet.BOTTOM, copyrightId, ConstraintSet.TOP, spacing);
                constraintSet.connect(copyrightId, ConstraintSet.TOP, gameNameId, ConstraintSet.BOTTOM);
                constraintSet.connect(copyrightId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                constraintSet.setVerticalChainStyle(gameNameId, ConstraintSet.CHAIN_PACKED);
                constraintSet.centerHorizontally(gameNameId, ConstraintSet.PARENT_ID);
                constraintSet.centerHorizontally(copyrightId, ConstraintSet.PARENT_ID);
            }
        } else {
            constraintSet.connect(gameNameId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(gameNameId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.connect(gameNameId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            constraintSet.connect(gameNameId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        }

        if (animate) {
            AutoTransition transition = new AutoTransition();
            transition.setDuration(300);
            // beginDelayedTransition must come before applyTo, so that the transition records the
            // old positions and animates to the new ones.
            TransitionManager.beginDelayedTransition(gameInfoContainer, transition);
        }
        constraintSet.applyTo(gameInfoContainer);
    }

}
