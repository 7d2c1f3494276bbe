/*
 * Binds StationModel items to RecyclerView rows that show a station's name and logo. In the linear
 * layout, rows also show bitrate, category names, and country and location. A stored setting
 * chooses between a list layout and a grid layout, and both use the same view holder, which looks
 * up the same view ids in either. A tap records the station as selected and as last played,
 * reports search clicks when the list came from a search, then passes position, stream URL, logo
 * name and title to the listener through handlePlay.
 */
package allradio

import allradio.utility.SettingPref
import allradio.utility.database.crud.CategoryCRUD
import allradio.utility.models.StationModel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blumedialab.allradio.R
import com.bumptech.glide.Glide
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import java.util.ArrayList
import java.util.Locale

class StationListAdapter(objects: ArrayList<StationModel>, stationListFragment: StationListFragment?, val context: Context, val searchedList: Boolean, val searchString: String, val linear: Boolean) : RecyclerViewArrayAdapter<Any, RecyclerView.ViewHolder>(objects) {
    private var NORMAL_VIEW = 0
    private val AD_VIEW = 1

    /**
     * A null fragment leaves the listener null.
     */
    var listener: OnStationClicked? = stationListFragment

    override fun getItemViewType(position: Int): Int {
        // Every item, with or without an ad, uses the normal station layout
        val viewType = NORMAL_VIEW
        (mObjects[position] as StationModel).ad
        return viewType
    }

    /**
     * Ignores the updated model, so calling this changes no row.
     */
    override fun update(updatedModel: Any) {
    }

    /**
     * The setting is read on every call, so both layouts must contain views with the ids
     * item_name, sub_item, sub_sub_item, logo and bitrate, or the casts in
     * StationListItemViewHolder throw.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val useLinear = SettingPref.getUseLinear(parent.context)
        return if (useLinear) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.station_fragment_list_item, parent, false)
            StationListItemViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.language_confirmation_fragment_grid_item, parent, false)
            StationListItemViewHolder(view)
        }
    }


    /**
     * Follows the constructor flag linear, not the stored setting: grid mode leaves the body unset
     * and marks the title selected. The logo takes the ad's first image, so an ad with an empty
     * image list throws at get(0).
     */
    private fun populateSimpleTemplateAdView(ad: NativeAd?, adView: NativeAdView) {
        val titleView = adView.findViewById<TextView>(R.id.item_name)
        val bodyView = adView.findViewById<TextView>(R.id.sub_item)
        adView.headlineView = titleView
        titleView.text = ad?.headline
        if(linear) {
            bodyView.text = ad?.body
            adView.bodyView = bodyView
        }else{
            titleView.isSelected = true
        }

        val logoView = adView.findViewById<ImageView>(R.id.logo)
        logoView.adjustViewBounds = true
        logoView.setImageDrawable(ad?.images?.get(0)?.drawable)
        adView.imageView = logoView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is StationListItemViewHolder) {

            if (mObjects != null) {
                // The row keeps its model so the click handler below reads the station bound most
                // recently.
                holder.stationModel = (mObjects as? ArrayList<*>)?.get(position) as StationModel?
                val url = holder.stationModel?.url
                holder.item_name.tag = url
                val useLinear = SettingPref.getUseLinear(context)
                if (useLinear) {
                    holder.bitrate.text = "${holder.stationModel?.bitrate} Kbps"
                    var categories = ""
                    // Category holds comma-separated ids, and trailing empty parts are dropped.
                    // For "3,7," the loop builds "A, B, ", where A and B are the names of ids 3
                    // and 7, and the trim below leaves "A, B".
                    holder.stationModel?.category?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()?.forEach {
                        val category = CategoryCRUD.getCategoryNameRadio(it)
                        categories += "$category, "
                    }
                    // Drop the trailing ", " separator
                    if (categories.length > 2)
                        categories = categories.substring(0, categories.length - 2)
                    holder.sub_item.text = categories
                    val countryCode = holder.stationModel?.country
                    // A Locale with only a country gives that country's name in the device
                    // language, so "DE" on an English device becomes "Germany", and the line reads
                    // "Germany | Berlin" when loc is "Berlin", or "Germany" when loc is null.
                    val loc = Locale("", countryCode ?: "")
                    var location = "${loc.displayCountry} | ${holder.stationModel?.loc}"
                    if (holder.stationModel?.loc == null) {
                        location = loc.displayCountry
                    }
                    holder.sub_sub_item.text = location
                } else {
                    // Grid rows hide the category line and leave bitrate and location untouched.
                    holder.sub_item.visibility = View.GONE
                }
                val logo = holder.stationModel?.logo
                // Blank logos and the literal text "null", in any case, go to the else branch,
                // which loads the bare host with the placeholder as the error image.
                if (logo != null && !logo.equals("", true) && !logo.equals("null", true)) {
                    Glide.with(context)
                            .load("http://station-logos.example/logos/$logo")
                            .centerInside()
                            .placeholder(R.drawable.placeholder)
                            .fitCenter()
                            .into(holder.logo) // ImageView target
                    // The tag keeps the logo name so the click handler can pass it on.
                    holder.logo.tag = logo
                } else {
                    Glide.with(context)
                            .load("http://station-logos.example/")
                            .placeholder(R.drawable.placeholder)
                            .centerInside()
                            .fitCenter()
                            .error(R.drawable.placeholder)
                            .into(holder.logo)
                    holder.logo.tag = logo
                }
                holder.item_name.text = holder.stationModel?.name
                // The position used on click is the one captured when the row was bound.
                holder.mView.setOnClickListener {
                    // The shared selected station is set first, before either listener call.
                    HomeActivityActivity.rawSelectedStation = holder.stationModel
                    if (searchedList && listener != null) {
                        // The !! throws if the station has no name.
                        listener?.onSearchedStationClicked(holder.stationModel?.name!!, searchString)
                    }
                    SettingPref.setLastPlayedStation(holder.stationModel?.id, context)
                    // The click reaches the listener when the URL is non-null. A station without
                    // a logo leaves the tag null and is passed an empty logo, so the player shows
                    // the placeholder.
                    handlePlay(position, url, holder.logo.tag as String?, holder.item_name.text.toString())
                }
            }
        }
    }

    /**
     * Looks up its child views once, when created; item_name2 refers to the same view as
     * item_name.
     */
    inner class StationListItemViewHolder (val mView: View): androidx.recyclerview.widget.RecyclerView.ViewHolder(mView) {
        var stationModel: StationModel? = null
        val item_name = mView.findViewById<View>(R.id.item_name) as TextView
        val sub_item = mView.findViewById<View>(R.id.sub_item) as TextView
        val sub_sub_item = mView.findViewById<View>(R.id.sub_sub_item) as TextView
        val logo = mView.findViewById<View>(R.id.logo) as ImageView
        val item_name2 = mView.findViewById<View>(R.id.item_name) as TextView
        val bitrate = mView.findViewById<View>(R.id.bitrate) as TextView

    }

    /**
     * Holds the frame that an ad view is placed into.
     */
    inner class StationListAdItemViewHolder : androidx.recyclerview.widget.RecyclerView.ViewHolder {

        val mView: View
        val ad_container: FrameLayout

        constructor(mView: View) : super(mView) {
            this.mView = mView
            ad_container = mView.findViewById<View>(R.id.ad_container) as FrameLayout
        }
    }

    /**
     * A null URL returns without calling the listener, and a null logo becomes an empty string.
     */
    private fun handlePlay(position: Int, url: String?, logo: String?, stationName: String) {
        if(url != null) {
            listener?.onStationClicked(position, url, logo ?: "", stationName)
        }
    }
}
