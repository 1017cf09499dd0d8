/*
 * Checks SystemObserver's results with the application context and with null. ShadowBuild changes
 * the reported manufacturer, model and release between assertions.
 */
package com.example.branchsdkandroid

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(AndroidJUnit4::class)
class SystemObserverTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    // 版本与包名来自清单，没有 context 时各有缺省值
    @Test
    fun appFactsFallBackWithoutContext() {
        assertEquals("1.0", SystemObserver(context).getAppVersion())
        assertEquals("com.example.branchmonsterfactorychinaandroid", SystemObserver(context).getPackageName())
        // The expected fallbacks are "bnc_no_value" for the version and an empty package name.
        assertEquals("bnc_no_value", SystemObserver(null).getAppVersion())
        assertEquals("", SystemObserver(null).getPackageName())
    }

    // 屏幕参数来自显示器，没有 context 时全是 0
    @Test
    fun screenDisplayIsZeroWithoutContext() {
        val metrics = SystemObserver(context).getScreenDisplay()
        // The width must equal the context's own display metrics rather than a fixed number.
        assertEquals(context.resources.displayMetrics.widthPixels, metrics.widthPixels)
        assertEquals(0, SystemObserver(null).getScreenDisplay().widthPixels)
    }

    // Amazon 设备有 context 时按特性标志区分电视，没有时按型号里的 AFT
    @Test
    fun osNameFollowsMakerFeatureAndModel() {
        ShadowBuild.setManufacturer("Google")
        assertEquals("Android", SystemObserver(context).getOs())
        ShadowBuild.setManufacturer("Amazon")
        ShadowBuild.setModel("AFTMM")
        // With a context, model AFTMM alone gives AMAZON_FIRE because the fire_tv feature flag is
        // not yet set. With null, the AFT in the model decides and gives AMAZON_FIRE_TV.
        assertEquals("AMAZON_FIRE", SystemObserver(context).getOs())
        assertEquals("AMAZON_FIRE_TV", SystemObserver(null).getOs())
        shadowOf(context.packageManager).setSystemFeature("amazon.hardware.fire_tv", true)
        assertEquals("AMAZON_FIRE_TV", SystemObserver(context).getOs())
        ShadowBuild.setModel("KFTRWI")
        // KFTRWI contains no AFT, so without a context it is plain AMAZON_FIRE.
        assertEquals("AMAZON_FIRE", SystemObserver(null).getOs())
    }

    // 版本号补足四段
    @Test
    fun osVersionIsPaddedToFourParts() {
        ShadowBuild.setVersionRelease("14")
        // A one-part release "14" gains three ".0" parts.
        assertEquals("14.0.0.0", SystemObserver(null).getOsVersion())
    }
}
