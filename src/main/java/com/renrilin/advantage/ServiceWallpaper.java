/*
 * Live wallpaper that paints a solid colour, a background image and an optional dealer logo,
 * cross-fading between the image and the logo. The engine sizes everything whenever the surface
 * changes. A broadcast receiver swaps the logo when a new dealer pin arrives. A repeating frame
 * task runs a 600 ms fade each cycle. The service, the engine and the receiver all share the
 * drawables and the layout fields.
 */
package com.renrilin.advantage;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.renrilin.advantage.zone10bw.R;

public class ServiceWallpaper extends WallpaperService {

    /**
     * Set by the receiver from the dealer pin; 0 means no matching drawable exists.
     */
    private int logoResId = 0;
    /**
     * Starts at -1, which the receiver compares with each newly looked-up logo id to decide
     * whether to reload.
     */
    private int currentLogoResId = -1;
    private Drawable logoDrawable;
    private Drawable backgroundDrawable;

    /**
     * Derived from the screen size in loadDrawables and used by positionLogo; these stay 0 until
     * the first surface change.
     */
    private int logoTopOffset = 0;
    private int logoHeight = 0;
    private int logoMaxWidth = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;

    private static final String TAG = ServiceWallpaper.class.getCanonicalName();
    private DataUpdateReceiver updateReceiver;

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.renrilin.advantage.SYSTEMDATAUPDATE");
        updateReceiver = new DataUpdateReceiver();
        this.registerReceiver(updateReceiver, intentFilter);
    }

    private void unregisterUpdateReceiver() {
        try {
            this.unregisterReceiver(updateReceiver);
        } catch (IllegalArgumentException e) {
            // do nothing - receiver was not registered
        }
    }
    /**
     * Fits the drawable into a box logoMaxWidth wide and logoHeight tall while keeping its aspect
     * ratio. It is centred horizontally and centred vertically in a band that starts logoTopOffset
     * from the top. Example on a 1080×1920 portrait screen: the band is 480 tall at offset 192
     * with a maximum width of 972. A 400×100 logo would need 1920 width, so it shrinks to 972×243
     * and gets bounds 54, 310, 1026, 553.
     */
    public void positionLogo(Drawable logo) {
        float widthHeightRatio = (float) logo.getIntrinsicWidth() / (float) logo.getIntrinsicHeight();
        int height = logoHeight;
        int width = Math.round(height * widthHeightRatio);
        if (width > logoMaxWidth) {
            width = logoMaxWidth;
            height = Math.round(width / widthHeightRatio);
        }

        logo.setBounds(
                (screenWidth - width) / 2,
                (logoHeight - height) / 2 + logoTopOffset,
                (screenWidth + width) / 2,
                (logoHeight + height) / 2 + logoTopOffset);

    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    private class DataUpdateReceiver extends BroadcastReceiver {

        /**
         * getIdentifier returns 0 when no drawable named "dealer_" plus the pin exists.
         */
        public int getDealerLogoId(Context context, String dealerPin) {
            String logoName = "dealer_" + dealerPin;
            return context.getResources().getIdentifier(logoName, "drawable", context.getPackageName());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.renrilin.advantage.SYSTEMDATAUPDATE")) {
                String dealerPin = intent.getStringExtra("dealerPin");
                if (dealerPin == null) return;

                Log.d(TAG, "systemData changed - updating");

                logoResId = getDealerLogoId(context,dealerPin);
                // Reloads only when no logo is loaded or the id changed; an id of 0 leaves no
                // logo, so the frame task stops fading.
                if (logoDrawable == null || currentLogoResId != logoResId) {
                    currentLogoResId = logoResId;
                    if (logoResId == 0) {
                        logoDrawable = null;
                        Log.d(TAG, "Changing builder logo to aa logo");
                    } else {
                        logoDrawable = ResourcesCompat.getDrawable(getResources(), logoResId, null);
                        // If this runs before the first surface change, the bounds come from zero
                        // sizes; loadDrawables positions the logo again once real sizes are known.
                        positionLogo(logoDrawable);
                        Log.d(TAG, "Changing builder logo to " + dealerPin);
                    }
                }
            }
        }
    }

    private class WallpaperEngine extends Engine {

        private final Handler handler = new Handler();
        private boolean visible = true;
        private boolean fadingIn = false;
        /**
         * Alpha applied to the background image; the logo gets 255 minus this value, so the two
         * always add up to full opacity.
         */
        private int logoAlpha = 255;
        private ValueAnimator fadeAnimator = new ValueAnimator();


        /**
         * Each run flips fadingIn and animates logoAlpha over 600 ms; the first run goes from 255
         * to 0, fading the background out and the logo in.
         */
        private final Runnable frameTask = new Runnable() {
            @Override
            public void run() {
                fadeAnimator.cancel();
                if (logoDrawable == null) {
                    // Without a logo no fade runs, but the frame is still drawn and the task is
                    // posted again.
                    scheduleDraw();
                    return;
                }
                if (fadingIn) {
                    fadeAnimator.setIntValues(0, 255);
                } else {
                    fadeAnimator.setIntValues(255, 0);
                }
                fadingIn = !fadingIn;
                fadeAnimator.setDuration(600);
                fadeAnimator.removeAllUpdateListeners();
                fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        logoAlpha = (Integer) animation.getAnimatedValue();
                        // Every animation step redraws, and because scheduleDraw reposts frameTask
                        // each time, the next fade starts 4 s after the last step, so a full cycle
                        // takes roughly 4.6 s.
                        scheduleDraw();
                    }
                });
                fadeAnimator.start();
            }
        };

        private void loadDrawables() {

            if (backgroundDrawable == null) {
                backgroundDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.dealer_1234, null);
            }

            // Example for a landscape 1920×1080 screen: offset 108, logo height 360, maximum width
            // 1344.
            logoTopOffset = screenHeight / 10;
            if (screenWidth > screenHeight) {
                // LANDSCAPE
                logoMaxWidth = 7 * screenWidth / 10;
                logoHeight = screenHeight / 3;

            } else {
                // PORTRAIT
                logoHeight = screenHeight / 4;
                logoMaxWidth = 9 * screenWidth / 10;

            }

            if (backgroundDrawable != null) {
                // The background image is fitted into the same box as the logo, so the two
                // cross-fade in the same place.
                positionLogo(backgroundDrawable);
            }

            if (logoDrawable != null) {
                positionLogo(logoDrawable);
            }
        }

        private void drawFrame(Canvas canvas) {
            // lockCanvas does not guarantee the previous frame's contents, so the solid colour is
            // painted first to cover the whole surface.
            canvas.drawColor(0xff0f6f9e);


            backgroundDrawable.setAlpha(logoAlpha);
            backgroundDrawable.draw(canvas);
            if (logoDrawable != null) {
                logoDrawable.setAlpha(0xff - logoAlpha);
                logoDrawable.draw(canvas);
            }
        }

        private void scheduleDraw() {

            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                Surface surface = holder.getSurface();
                if (surface != null && surface.isValid()) {
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        drawFrame(canvas);
                    }
                }
            } finally {
                // Placed in finally so the canvas is posted back even if drawing throws.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            // Removing before posting keeps at most one frameTask pending.
            handler.removeCallbacks(frameTask);
            if (visible) {
                handler.postDelayed(frameTask, 4000);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            screenWidth = width;
            screenHeight = height;

            loadDrawables();

            // Restarts the cycle using the fresh sizes.
            handler.post(frameTask);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);

            handler.post(frameTask);
            // Paired with the unregister call in onSurfaceDestroyed, whose catch covers the case
            // where no receiver is registered.
            registerUpdateReceiver();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Stops scheduleDraw from posting frameTask again.
            visible = false;
            handler.removeCallbacks(frameTask);
            unregisterUpdateReceiver();
        }
    }

}
