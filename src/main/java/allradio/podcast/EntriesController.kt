/*
 * Picks the podcast feed request that matches the running app's package name, sends it
 * asynchronously through a Retrofit service built on BasicClient, and reports the outcome to the
 * caller's callback. The callback gets a success flag, an error message and the parsed feed. Both
 * methods follow this pattern: one fetches the category feed and the other the station feed, each
 * parsed into its own XMLFile model type.
 */
package allradio.podcast

import allradio.podcast.models.category.XMLFile
import allradio.utility.SettingPref
import android.content.Context
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EntriesController {

    fun getPodcastCategory(context: Context, responseCallback: (Boolean, String, XMLFile?) -> Unit) {
        val entradasService = BasicClient("http://radio-feeds.example").authClient.create(PodcastService::class.java)

        var call: Call<XMLFile>? = null
        // The package checks are separate ifs, not else-ifs, but the names differ, so at most one
        // matches. If none matches, call stays null, no request is sent and the callback is never
        // invoked.
        if (SettingPref.getPackageName(context).equals("com.example.debugfirebase", true) || SettingPref.getPackageName(
                context
            ).equals("com.blumedialab.countryradio", true)) {
            call = entradasService.getPodcastCategoryCMR()
        }
        if (SettingPref.getPackageName(context).equals("com.blumedialab.christmasradio", true)) {
            call = entradasService.getPodcastCategoryXMR()
        }
        if (SettingPref.getPackageName(context).equals("com.blumedialabs.indianradio", true)) {
            call = entradasService.getPodcastCategoryIndia()
        }
        call?.enqueue(object : Callback<XMLFile> {

            override fun onResponse(call: Call<XMLFile>, response: Response<XMLFile>) {
                // A 2xx response with a body gives true, an empty message and the parsed file,
                // while a 2xx response with no body skips the callback. Any other status gives
                // false and a message such as "404 Something went wrong".
                if (response.isSuccessful) {
                    response.body()?.let {
                        responseCallback(response.isSuccessful, "", it)
                    }
                } else {
                    responseCallback(
                        false,
                        "${response.code()} Something went wrong",
                        null
                    )
                }
            }

            // Network and parsing failures land here and pass the throwable's localized message
            // with a null file.
            override fun onFailure(call: Call<XMLFile>, t: Throwable) {
                responseCallback(false, t.localizedMessage, null)
            }
        })
    }

    /**
     * Same flow as getPodcastCategory, but it calls the station endpoints and returns the podcast
     * package's XMLFile rather than the category one.
     */
    fun getPodcastStations(context: Context, responseCallback: (Boolean, String, allradio.podcast.models.podcast.XMLFile?) -> Unit) {
        val entradasService = BasicClient("http://radio-feeds.example").authClient.create(PodcastService::class.java)

        var call: Call<allradio.podcast.models.podcast.XMLFile>? = null
        if (SettingPref.getPackageName(context).equals("com.example.debugfirebase", true) || SettingPref.getPackageName(
                context
            ).equals("com.blumedialab.countryradio", true)) {
            call = entradasService.getPodcastCMR()
        }
        if (SettingPref.getPackageName(context).equals("com.blumedialab.christmasradio", true)) {
            call = entradasService.getPodcastXMR()
        }
        if (SettingPref.getPackageName(context).equals("com.blumedialabs.indianradio", true)) {
            call = entradasService.getPodcastIndia()
        }
        call?.enqueue(object : Callback<allradio.podcast.models.podcast.XMLFile> {
            override fun onResponse(
                call: Call<allradio.podcast.models.podcast.XMLFile>,
                response: Response<allradio.podcast.models.podcast.XMLFile>
            ) {
                if (response.isSuccessful) {
                    response.body()?.let {

                        responseCallback(response.isSuccessful, "", it)
                    }
                } else {
                    responseCallback(
                        false,
                        "${response.code()} Something went wrong",
                        null
                    )
                }
            }

            override fun onFailure(call: Call<allradio.podcast.models.podcast.XMLFile>, t: Throwable) {
                responseCallback(false, t.localizedMessage, null)
            }
        })
    }
}
