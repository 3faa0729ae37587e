/*
 * Activates Yandex Metrica at startup with the metrica_api_key string, and holds the Volley queue
 * that fragments and view models reach by casting applicationContext.
 */
package ru.bratanor.waytaxi

import android.app.Application
import com.android.volley.toolbox.Volley
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class WayTaxiApp : Application() {
    /** The app's one request queue. */
    val requestQueue by lazy { Volley.newRequestQueue(this) }

    override fun onCreate() {
        super.onCreate()
        val config = YandexMetricaConfig.newConfigBuilder(getString(R.string.metrica_api_key)).build()
        YandexMetrica.activate(this, config)
    }
}
