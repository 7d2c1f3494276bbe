/*
 * Hosts the podcast category list. It inflates the layout, gets a PodcastViewModel, and starts a
 * download only while the first-download flag is false. It rebuilds the list adapter each time the
 * view model's category list emits. A change to the full podcast list redraws the rows so their
 * station counts refresh, and pull-to-refresh runs the fetch again. The genre listener is taken
 * from the host context in onAttach and cleared in onDetach.
 */
package allradio.podcast

import allradio.ChooseLanguageFragment
import allradio.utility.SettingPref
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blumedialab.allradio.R

class PodcastCategoryFragment : Fragment() {

    private lateinit var viewModel: PodcastViewModel
    var mListener: ChooseLanguageFragment.OnGenreChoosed? = null

    companion object {
        fun newInstance(): PodcastCategoryFragment {
            return PodcastCategoryFragment()
        }
    }

    override fun onAttach(context: Context) {
        // Only a host that implements OnGenreChoosed becomes the listener; otherwise taps in the
        // list notify no one.
        if (context is ChooseLanguageFragment.OnGenreChoosed) {
            mListener = context
        }
        super.onAttach(context)
    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.podcast_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is scoped to this fragment, so it outlives configuration changes but is
        // not shared with the host.
        viewModel = ViewModelProvider(this).get(PodcastViewModel::class.java)

        // Fetch data if the first podcast download has not been done yet
        if (SettingPref.hasFirstPodcastDownloadDone(context) == false) {
            viewModel.fetchPodcastData(
                context!!,
                requireView().findViewById(R.id.swipeToRefreshListPodcastCategory)
            )
        }

        // Observe the LiveData
        viewModel.categoryList.observe(
            viewLifecycleOwner
        ) { categoryList ->
            // Update the UI with the podcast category data
            if (categoryList != null) {
                // Each emission creates a new adapter, so the old adapter and its rows are
                // replaced rather than updated in place.
                requireView().findViewById<RecyclerView>(R.id.recyclerViewPodcastCategory).adapter =
                    PodcastCategoryAdapter(
                        context,
                        categoryList,
                        mListener
                    )
                (requireView().findViewById<RecyclerView>(R.id.recyclerViewPodcastCategory).adapter as PodcastCategoryAdapter).notifyDataSetChanged()
            }
        }

        // Redrawing the rows makes each bind query its station count again, so the counts follow
        // the newly stored podcasts.
        viewModel.podcastListAll.observe(
            viewLifecycleOwner
        ) { podcastList ->
            // Refresh the category list when the podcasts change
            if (podcastList != null) {
                (requireView().findViewById<RecyclerView>(R.id.recyclerViewPodcastCategory).adapter as PodcastCategoryAdapter).notifyDataSetChanged()
            }
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshListPodcastCategory)
            .setOnRefreshListener {
                // Fetch data again on pull to refresh
                viewModel.fetchPodcastData(
                    requireContext(),
                    requireView().findViewById(R.id.swipeToRefreshListPodcastCategory)
                )
            }
    }
}
