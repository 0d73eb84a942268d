/*
 * Drives ServiceWallpaper's engine by hand through create, surface created, an 800 by 480 size
 * change and visibility, then sends SYSTEMDATAUPDATE broadcasts to check how the dealer pin picks
 * a logo. Pin 1234 loads dealer_1234, centred and placed below the top tenth; an unknown pin
 * clears the logo. After the surface is destroyed, a further broadcast changes nothing. Private
 * fields of the service are read by reflection through field.
 */
package com.renrilin.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.renrilin.advantage.zone10bw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /** The engine draws on its own holder; this one is only handed to the surface callbacks. */
    private static class Holder implements SurfaceHolder {
        public void addCallback(Callback callback) {}
        public void removeCallback(Callback callback) {}
        public boolean isCreating() { return false; }
        public void setType(int type) {}
        public void setFixedSize(int width, int height) {}
        public void setSizeFromLayout() {}
        public void setFormat(int format) {}
        public void setKeepScreenOn(boolean screenOn) {}
        public Canvas lockCanvas() { return null; }
        public Canvas lockCanvas(Rect dirty) { return null; }
        public void unlockCanvasAndPost(Canvas canvas) {}
        /**
         * Returns the same 800 by 480 size that is passed to onSurfaceChanged, so both report the
         * same frame.
         */
        public Rect getSurfaceFrame() { return new Rect(0, 0, 800, 480); }
        public Surface getSurface() { return null; }
    }

    @Test
    public void updateBroadcastPicksTheDealersLogo() throws Exception {
        ServiceWallpaper service = Robolectric.setupService(ServiceWallpaper.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        Holder holder = new Holder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 0, 800, 480);
        engine.onVisibilityChanged(true);
        // Runs whatever the setup posted to the main looper before the first broadcast is sent.
        shadowOf(Looper.getMainLooper()).idle();

        service.sendBroadcast(new Intent("com.renrilin.advantage.SYSTEMDATAUPDATE").putExtra("dealerPin", "1234"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.dealer_1234, field(service, "currentLogoResId"));
        Drawable logo = (Drawable) field(service, "logoDrawable");
        assertNotNull(logo);
        // placed in the middle of the 800 wide screen, below the top tenth
        assertEquals(400, logo.getBounds().centerX(), 1);
        // A tenth of 480 is 48, so the top edge must be at least 48; the centre may differ from
        // 400 by 1.
        assertEquals(true, logo.getBounds().top >= 48);

        service.sendBroadcast(new Intent("com.renrilin.advantage.SYSTEMDATAUPDATE").putExtra("dealerPin", "9999"));
        shadowOf(Looper.getMainLooper()).idle();
        // 9999 has no matching drawable, so the logo is dropped rather than kept from 1234.
        assertNull(field(service, "logoDrawable"));

        engine.onSurfaceDestroyed(holder);
        service.sendBroadcast(new Intent("com.renrilin.advantage.SYSTEMDATAUPDATE").putExtra("dealerPin", "1234"));
        shadowOf(Looper.getMainLooper()).idle();
        // If the receiver were still registered, this 1234 broadcast would load the logo again
        // after it was cleared.
        assertNull("no receiver after the surface is gone", field(service, "logoDrawable"));
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared in
        // ServiceWallpaper itself, not inherited.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
