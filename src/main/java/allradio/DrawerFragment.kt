/*
 * Builds the drawer screen: it inflates the drawer layout, shows or hides the podcast button
 * according to a string resource, fills a pager through SectionsPagerAdapter, and forwards taps on
 * the podcast card to the host activity through PodcastClick. The listener is taken from the
 * activity in onCreateView and cleared in onDestroy, so taps are reported only between those two
 * calls.
 */
package allradio

import allradio.podcast.PodcastCategoryFragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blumedialab.allradio.R

class DrawerFragment : Fragment() {
    var mListener: PodcastClick? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View =
            inflater.inflate(R.layout.fragment_drawer, container, false)
        val podcastLinearLayout =
            view.findViewById<LinearLayout>(R.id.podcastButtonLL)
        // The resource is compared case-insensitively, so "True" or "TRUE" also shows the button;
        // any other text hides it with GONE, which also removes it from the layout.
        if (getString(R.string.show_podcast)
                .equals("true", ignoreCase = true)
        ) {
            podcastLinearLayout.visibility = View.VISIBLE
        } else {
            podcastLinearLayout.visibility = View.GONE
        }
        // The child fragment manager is used because the pager's pages are nested inside this
        // fragment.
        val sectionsPagerAdapter = SectionsPagerAdapter(context, childFragmentManager)
        val viewPager = view.findViewById<View>(R.id.pager) as ViewPager
        viewPager.adapter = sectionsPagerAdapter
        // The host activity must implement PodcastClick; otherwise this cast throws
        // ClassCastException when the view is created.
        mListener = activity as PodcastClick
        view.findViewById<CardView>(R.id.podcastCardView)
            .setOnClickListener {
                if (mListener != null) {
                    mListener!!.podcastClickListner()
                }
            }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        mListener = null
    }

    //Click Listener Interface
    interface PodcastClick {
        fun podcastClickListner()
    }

    class SectionsPagerAdapter(var context: Context?, fm: FragmentManager?) :
        FragmentStatePagerAdapter(fm!!) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    ChooseLanguageFragment.newInstance()
                }
                else -> {
                    PodcastCategoryFragment.newInstance()
                }
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> "Radio"
                1 -> "Podcast"
                else -> null
            }
        }

        /**
         * Only one page is reported, so the pager creates only position 0, the
         * ChooseLanguageFragment page titled Radio.
         */
        override fun getCount(): Int {
            return 1
        }
    }
}
