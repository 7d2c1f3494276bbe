package allradio.podcast

import allradio.podcast.models.category.Category
import allradio.podcast.models.podcast.Podcast
import allradio.utility.SettingPref
import allradio.utility.database.crud.PodcastCategoryCRUD
import allradio.utility.database.crud.PodcastStationCRUD

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PodcastViewModel(application: Application): AndroidViewModel(application) {

    // live data containing all the podcast categories that are cached in the database
    var categoryList: MutableLiveData<List<Category>> = MutableLiveData()

    // live data containing all the podcast that are cached in the database
    var podcastList: MutableLiveData<List<Podcast>> = MutableLiveData()
    /**
     * Filled once at construction; neither fetch method updates it.
     */
    var podcastListAll: MutableLiveData<List<Podcast>> = MutableLiveData()

    /**
     * These reads run synchronously on the constructing thread, and setting value requires that to
     * be the main thread.
     */
    init {
        categoryList.value = PodcastCategoryCRUD.getAllCategoriesPodcast()
        podcastList.value = PodcastStationCRUD.getAllStations("")
        podcastListAll.value = PodcastStationCRUD.getAllStations("")

        categoryList.value = PodcastCategoryCRUD.getAllCategoriesPodcast()
        podcastList.value = PodcastStationCRUD.getAllStations("")
    }

    /**
     * Starts two independent requests; their callbacks set LiveData values directly, so they must
     * be delivered on the main thread.
     */
    fun fetchPodcastData(context: Context, swipeToRefreshListPodcastCategory: SwipeRefreshLayout) {
        swipeToRefreshListPodcastCategory.isRefreshing = true

        //download all categories
        EntriesController().getPodcastCategory(context) { successful, _, file ->
            if (successful) {
                if (file != null) {
                    // Throws if the response has no categories or no category list, so a partial
                    // reply fails here instead of clearing the list.
                    categoryList.value = file.categories?.category!!

                    viewModelScope.launch {
                        withContext(Dispatchers.IO) {

                            //cache the podcast categories in the database (insert if not exists or update cache if it already exists)
                            PodcastCategoryCRUD.insertElseUpdatePodcast(context, file.categories?.category)

                            //re-post the current podcast list to notify its observers
                            podcastList.postValue(podcastList.value)
                        }
                    }
                }
            }
        }

        //download all podcast
        EntriesController().getPodcastStations(context) { successful, _, file ->
            if (successful) {
                if (file != null) {
                    // Throws if the response has no podcast list.
                    podcastList.value = file.podcasts.podcast!!

                    viewModelScope.launch {
                        withContext(Dispatchers.IO) {

                            //cache the podcasts in the database (insert if not exists or update cache if it already exists)
                            PodcastStationCRUD.insertElseUpdate(context, file.podcasts.podcast)

                            //when the first database cache of podcast was successful, save it!
                            SettingPref.setHasFirstPodcastDownloadDone(true, context)
                        }
                    }
                }
            }

            // The spinner stop is tied only to the stations reply and runs whether or not it
            // succeeded, so it can stop before the categories reply arrives.
            swipeToRefreshListPodcastCategory.isRefreshing = false
        }
    }

    /**
     * Unlike fetchPodcastData, this rereads the whole table after caching, so observers see the
     * merged database state rather than just the downloaded list.
     */
    fun fetchPodcastList(context: Context, swipeToRefreshListPodcastCategory: SwipeRefreshLayout) {
        swipeToRefreshListPodcastCategory.isRefreshing = true

        //download all podcast
        EntriesController().getPodcastStations(context) { successful, _, file ->
            if (successful) {
                if (file != null) {
                    viewModelScope.launch {
                        withContext(Dispatchers.IO) {

                            //cache the podcasts in the database (insert if not exists or update cache if it already exists)
                            PodcastStationCRUD.insertElseUpdate(context, file.podcasts.podcast)

                            //update the list of podcast
                            podcastList.postValue(PodcastStationCRUD.getAllStations(""))

                            //when the first database cache of podcast was successful, save it!
                            SettingPref.setHasFirstPodcastDownloadDone(true, context)
                        }
                    }
                }
            }

            swipeToRefreshListPodcastCategory.isRefreshing = false
        }
    }
}
