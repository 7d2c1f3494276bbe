/*
 * Shows a scrollable list that mixes podcast rows with native ad rows, where a Podcast whose ad
 * field is set becomes an ad row. getItemViewType picks the row kind, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it. Podcast rows show the name, the publisher,
 * the category names and a logo loaded with Glide, and tapping a row opens the podcast's link. Ad
 * rows hand the NativeAd's assets to a NativeAdView.
 */
package allradio.podcast

import allradio.RecyclerViewArrayAdapter
import allradio.podcast.models.podcast.Podcast
import allradio.utility.database.crud.CategoryCRUD
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.blumedialab.allradio.R
import com.bumptech.glide.Glide
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The items are copied with toList() into the base adapter, and a null list is passed on as null.
 * mContext is needed for row clicks, the Toast and Glide.
 */
class PodcastListAdapter(
    private val mContext: Context?,
    items: List<Any>?,
    var mFirebaseAnalytics: FirebaseAnalytics?
) :
    RecyclerViewArrayAdapter<Any, RecyclerView.ViewHolder>(items?.toList()) {
    /**
     * View type codes returned by getItemViewType. onCreateViewHolder builds an ad holder for any
     * value other than NORMAL_VIEW.
     */
    private var NORMAL_VIEW = 0
    private val AD_VIEW = 1

    /**
     * The !! calls require podcast_fragment_list_item to contain all four ids.
     */
    public inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val itemName: TextView = mView.findViewById(R.id.item_name)!!
        val subItem: TextView = mView.findViewById(R.id.sub_item)!!
        val subSubItem: TextView = mView.findViewById(R.id.sub_sub_item)!!
        val logo: ImageView = mView.findViewById(R.id.logo)!!


    }

    /**
     * ad_container receives a freshly inflated NativeAdView on every bind.
     */
    inner class AdItemViewHolder(val mView: View) :
        RecyclerView.ViewHolder(mView) {
        val ad_container: FrameLayout = mView.findViewById(R.id.ad_container)!!

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == NORMAL_VIEW) {
            val view =
                LayoutInflater.from(parent.context).inflate(
                    R.layout.podcast_fragment_list_item,
                    parent, false
                )
            holder = ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.native_ad_container,
                parent, false
            )
            holder = AdItemViewHolder(view)

        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        var viewType = NORMAL_VIEW
        // Every item must be a Podcast, since the cast runs for each position, including ad rows.
        val o: Podcast = mObjects[position] as Podcast


        if (o.ad != null) viewType = AD_VIEW

        return viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // An ad row's container gets the row's native ad view, replacing any earlier one.
        if (holder is AdItemViewHolder) {
            val adView = LayoutInflater.from(holder.mView.context)
                .inflate(R.layout.native_ad_player_item, holder.ad_container, false) as NativeAdView
            populateSimpleTemplateAdView((getItem(position) as Podcast).ad, adView)
            holder.ad_container.removeAllViews()
            holder.ad_container.addView(adView)
        }
        if (holder is ViewHolder) {
            val podcast = getItem(position) as Podcast
            holder.itemName.text = podcast.name
            holder.subItem.text = podcast.pub

            // Category ids are comma-separated; map each to its display name
            var podcastCate = ""
            // Given "3,7,", the split gives ["3","7",""] and dropLastWhile removes the trailing
            // empty entry. Each id is then looked up, so names A and B build "A, B, ".
            var cate = podcast.category?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }
                ?.toTypedArray()
            if (cate != null) {
                for (categoryId in cate) {

                    podcastCate += CategoryCRUD.getCategoryNameRadio(categoryId) + ", "

                }
            }
            // Strips the final ", " so "A, B, " becomes "A, B". A null category leaves an empty
            // string, and that is not trimmed.
            if (podcastCate.length >= 2) {
                podcastCate = podcastCate.substring(0, podcastCate.length - 2)
            }
            holder.subSubItem.text = podcastCate

            // The analytics event is logged before startActivity, so it is recorded even when no
            // app can open the link. In that case the ActivityNotFoundException is caught and a
            // Toast is shown.
            holder.mView.setOnClickListener(View.OnClickListener {
                val mlink = podcast.google
                val i = Intent(Intent.ACTION_VIEW)


                i.data = Uri.parse(mlink)
                try {
                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, podcast.name)
                    mFirebaseAnalytics?.logEvent("Podcast", bundle)
                    mContext?.startActivity(i)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        mContext,
                        "We couldn't find app that can handle this intent",
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            })
            var name: String? = podcast.logo
            // A missing logo name, an empty one, or the literal text "null" loads the fixed base
            // URL rather than a logo path. Both branches show the placeholder while loading and on
            // error.
            if (name == null || name.equals("", ignoreCase = true) || name.equals(
                    "null",
                    ignoreCase = true
                )
            ) {
                Glide.with(mContext!!)
                    .load("http://media-host.example/")
                    .placeholder(R.drawable.placeholder)
                    .centerInside()
                    .fitCenter()
                    .error(R.drawable.placeholder)
                    .into(holder.logo)
                holder.logo.tag = name
            } else {
                Glide.with(mContext!!)
                    .load("http://media-host.example/streamitall/logos/$name")
                    .placeholder(R.drawable.placeholder)
                    .centerInside()
                    .fitCenter()
                    .error(R.drawable.placeholder)
                    .into(holder.logo)
                holder.logo.tag = name

            }


        }



    }


    override fun update(updatedModel: Any) {

    }

    /**
     * Registers the headline, body and image views with the NativeAdView so the ad SDK knows which
     * view shows each asset.
     */
    private fun populateSimpleTemplateAdView(nativeAd: NativeAd?, adView: NativeAdView) {
        val headlineView = adView.findViewById<TextView>(R.id.item_name)
        val bodyView = adView.findViewById<TextView>(R.id.sub_item)
        adView.headlineView = headlineView
        headlineView.text = nativeAd?.headline
        bodyView.text = nativeAd?.body
        adView.bodyView = bodyView

        val resourceView = adView.findViewById<ImageView>(R.id.logo)
        resourceView.adjustViewBounds = true
        // Requires a non-null ad with at least one image, because only the first image is shown.
        val images = nativeAd!!.images
        val image: NativeAd.Image? = images[0]
        resourceView.setImageDrawable(image?.drawable)
        adView.imageView = resourceView

    }

}
