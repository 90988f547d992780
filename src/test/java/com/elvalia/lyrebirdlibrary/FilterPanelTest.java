package com.elvalia.lyrebirdlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;

import app.effect.CurvePoint;
import app.effect.EffectSettings;
import app.zoom.GradientShader;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterPanelTest {

    private static int[] pixels(Bitmap bitmap) {
        int[] out = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(out, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return out;
    }

    @Test
    public void eachFilterAppliesTheCurvesOfItsFile() {
        HdrLightHelper helper = new HdrLightHelper(RuntimeEnvironment.getApplication());
        assertEquals(49, helper.filters.size());
        int[] ramp = new int[256];
        for (int i = 0; i < 256; i++) {
            ramp[i] = Color.rgb(i, 255 - i, (i * 7) & 255);
        }
        Bitmap source = Bitmap.createBitmap(ramp, 256, 1, Bitmap.Config.ARGB_8888);
        Set<String> looks = new HashSet<>();
        for (app.effect.SmoothInitTask filter : helper.filters) {
            looks.add(java.util.Arrays.toString(pixels(filter.apply(source))));
        }
        assertEquals("every filter looks different", 49, looks.size());
        // Strip index 0 is the untouched photo, black and white included.
        assertArrayEquals(ramp, pixels(helper.filters.get(0).apply(source)));

        // Index 23 (warm fade): composite (0,40)(128,136)(255,230) after red (0,0)(128,146)(255,255)
        // and blue (0,0)(128,110)(255,238).
        int[] composite = new int[256];
        HdrLightHelper.fillValue(new CurvePoint[]{new CurvePoint(0, 40), new CurvePoint(128, 136),
                new CurvePoint(255, 230)}, composite);
        Bitmap greyAndWhite = Bitmap.createBitmap(new int[]{Color.rgb(128, 128, 128), Color.WHITE}, 2, 1,
                Bitmap.Config.ARGB_8888);
        assertArrayEquals(new int[]{Color.rgb(composite[146], composite[128], composite[110]),
                Color.rgb(230, 230, composite[238])}, pixels(helper.filters.get(23).apply(greyAndWhite)));
    }

    @Test
    public void effectSettingsAndGradientSurviveParcel() {
        EffectSettings settings = new EffectSettings();
        settings.strength = 80;
        settings.angle = 15;
        settings.vignette = 0.25f;
        settings.effect = new GradientShader(GradientShader.GradientType.RADIAL, 300, 200);
        settings.effect.matrix.postRotate(30, 150, 100);
        settings.effect.matrix.postTranslate(12, -7);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(settings, 0);
        parcel.setDataPosition(0);
        EffectSettings back = parcel.readParcelable(EffectSettings.class.getClassLoader());
        parcel.recycle();

        assertEquals(1.6f, back.getStrength(), 0f);
        assertEquals(15, back.getAngle());
        assertEquals(0.25f, back.vignette, 0f);
        assertEquals(settings.uid, back.uid);
        assertEquals(GradientShader.GradientType.RADIAL, back.effect.type);
        assertEquals(300, back.effect.width);
        assertEquals(200, back.effect.height);
        assertNotNull("shader rebuilt from the type", back.effect.primaryShader);
        assertFalse("same type and matrix", back.isDifferentFrom(settings));
    }
}
