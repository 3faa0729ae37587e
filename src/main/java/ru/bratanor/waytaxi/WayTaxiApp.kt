package ru.bratanor.waytaxi

import android.app.Application
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class WayTaxiApp : Application() {
    override fun onCreate() {
        super.onCreate()
        val config = YandexMetricaConfig.newConfigBuilder(getString(R.string.metrica_api_key)).withLogs().build()
        YandexMetrica.activate(this, config)
    }
}
