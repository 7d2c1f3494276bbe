/*
 * Retrofit interface declaring GET requests for six XML feeds relative to the client's base URL:
 * three podcast lists parsed into podcast XMLFile and three category lists parsed into category
 * XMLFile. Each method returns an unexecuted Call that the caller must execute or enqueue.
 */
package allradio.podcast

import allradio.podcast.models.podcast.XMLFile

import retrofit2.Call
import retrofit2.http.GET

interface PodcastService {
    @GET("streamitall/country-podcasts.xml")
    fun getPodcastCMR(): Call<XMLFile>?

    @GET("streamitall/xmas-podcasts.xml")
    fun getPodcastXMR(): Call<XMLFile>?

    @GET("streamitall/india-podcasts.xml")
    fun getPodcastIndia(): Call<XMLFile>?


    @GET("streamitall/country-categories-podcasts.xml")
    fun getPodcastCategoryCMR(): Call<allradio.podcast.models.category.XMLFile>?

    @GET("streamitall/xmas-categories-podcasts.xml")
    fun getPodcastCategoryXMR(): Call<allradio.podcast.models.category.XMLFile>?

    @GET("streamitall/india-categories-podcasts.xml")
    fun getPodcastCategoryIndia(): Call<allradio.podcast.models.category.XMLFile>?
}
