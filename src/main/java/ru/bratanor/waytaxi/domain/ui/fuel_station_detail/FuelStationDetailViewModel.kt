/*
 * Loads one station from the fuel endpoints under base_url. The column structure comes first; the
 * prices are requested only after that reply is delivered. Each result goes to its own LiveData as
 * a ServerResponse. pingColumn posts the chosen station, column, fuel and apiKey as a form and
 * ignores the reply. All requests share the app's Volley queue.
 */
package ru.bratanor.waytaxi.domain.ui.fuel_station_detail

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import ru.bratanor.waytaxi.R
import ru.bratanor.waytaxi.WayTaxiApp
import ru.bratanor.waytaxi.data.remote.models_fuels.ColumnInfoBenzuber
import ru.bratanor.waytaxi.data.remote.models_fuels.FuelPriceFuelUp
import java.lang.reflect.Type

/** [code] is the HTTP status, on errors too; [response] the parsed list, or null. */
data class ServerResponse(val code: Int, val response: Any?)

class FuelStationDetailViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The response is typed Any?, so observers cast it: List<ColumnInfoBenzuber> here,
     * List<FuelPriceFuelUp> in stationFuelPrices.
     */
    val stationStructure = MutableLiveData<ServerResponse>()
    val stationFuelPrices = MutableLiveData<ServerResponse>()
    private val queue = (application as WayTaxiApp).requestQueue
    private val fuelUrl = application.getString(R.string.base_url) + "fuel/"

    fun loadStation(stationId: String, apiKey: String, service: String) {
        // With service benzuber and station 17 this is base_url + "fuel/benzuber/stations/17".
        // /structure or /prices is then appended, with apiKey as a query parameter.
        val url = "$fuelUrl$service/stations/$stationId"
        // then() runs on the success and error paths alike, so stationStructure is set before the
        // prices request is even queued.
        load("$url/structure?apiKey=$apiKey", object : TypeToken<List<ColumnInfoBenzuber>>() {}.type, stationStructure) {
            load("$url/prices?apiKey=$apiKey", object : TypeToken<List<FuelPriceFuelUp>>() {}.type, stationFuelPrices) {}
        }
    }

    fun pingColumn(stationId: String, columnId: String, fuelId: String, apiKey: String, service: String) {
        queue.add(object : StringRequest(Request.Method.POST, "$fuelUrl$service/ping", {}, {}) {
            // service goes in the path; the other four values go as form fields.
            override fun getParams() = mapOf("stationId" to stationId, "columnId" to columnId, "fuelId" to fuelId, "apiKey" to apiKey)
        })
    }

    private fun load(url: String, type: Type, result: MutableLiveData<ServerResponse>, then: () -> Unit) {
        queue.add(object : Request<ServerResponse>(Request.Method.GET, url, {
            // An error reply keeps its status: a rejected apiKey gives ServerResponse(401, null).
            // With no response at all, such as a timeout, the code is 0.
            result.value = ServerResponse(it.networkResponse?.statusCode ?: 0, null)
            then()
        }) {
            override fun parseNetworkResponse(response: NetworkResponse): Response<ServerResponse> =
                Response.success(ServerResponse(response.statusCode, Gson().fromJson(String(response.data), type)), null)

            override fun deliverResponse(response: ServerResponse) {
                // Volley delivers on the main thread, so setting value directly rather than
                // through postValue is allowed.
                result.value = response
                then()
            }
        })
    }
}
