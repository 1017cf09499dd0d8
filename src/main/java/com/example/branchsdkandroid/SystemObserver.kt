package com.example.branchsdkandroid

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager

class SystemObserver(val context: Context?) {

    companion object{
        private const val AMAZON = "amazon"
        private const val AFT = "AFT"
    }

    private val BLANK = "bnc_no_value"

    /* Returns the version of the app */
    fun getAppVersion() : String{
        var versionString = ""
        var appVersionInfo =  BLANK

        if(context != null){
            try {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                versionString = pInfo.versionName
            } catch (ignore : Exception){
                // Version info not found
            }
        }
        // A failed lookup, a null context or an empty versionName all return BLANK.
        if(!TextUtils.isEmpty(versionString)){
            appVersionInfo = versionString
        }
        return appVersionInfo
    }

    /* Returns the manufacturer of the device */
    fun getBrand() : String{
        return Build.MANUFACTURER
    }

    /* returns model Name of device */
    fun getModel() : String{
        return Build.MODEL
    }

    /* Returns if the OS is FireOS or another OS */
    fun isFireOSDevice() : Boolean{
        // The match ignores case.
        return getBrand().equals(AMAZON, true)
    }

    /* Returns operating system name of the client device */
    fun getOs() : String{
        return if(isFireOSDevice()){
            when{
                // Without a context, the model name decides: any model containing AFT counts as a
                // TV. With a context, only the system feature flag is checked.
                context == null -> {
                    val model = getModel()
                    if(model.contains(AFT)){
                        "AMAZON_FIRE_TV"
                    }else{
                        "AMAZON_FIRE"
                    }
                }
                context.packageManager.hasSystemFeature("amazon.hardware.fire_tv") ->{
                    "AMAZON_FIRE_TV"
                }
                else -> {
                    "AMAZON_FIRE"
                }
            }
        }else{
            "Android"
        }
    }

    /* Returns operating system version of the client device */
    fun getOsVersion() : String{
        val osVersionString    = Build.VERSION.RELEASE
        val osVersionInfo   = osVersionString.split(".").toMutableList()

        // Add minor and point version if not specified
        while(osVersionInfo.size < 4){
            osVersionInfo.add("0")
        }
        return osVersionInfo.joinToString(".") // Re format to X.Y.Z.W
    }

    /* returns Display Metrics of device */
    fun getScreenDisplay() : DisplayMetrics{
        // Stays at its default zero values when there is no context or display.
        val metrics = DisplayMetrics()
        if(context != null){
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            if(display != null){
                display.getMetrics(metrics)
            }
        }
        return metrics
    }

    /* Returns name of the app package */
    fun getPackageName() : String{
        // Unlike getAppVersion, this returns an empty string rather than BLANK on failure.
        var packageName = ""
        if(context != null){
            try {
                val pkgInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                packageName = pkgInfo.packageName
            } catch (ignore : Exception){}
        }
        return packageName
    }
}
