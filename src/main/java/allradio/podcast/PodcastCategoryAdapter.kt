/*
 * Lists podcast categories, showing each row's name and the number of stations stored for that
 * category, read from the database when the row is bound. Tapping a row saves the category id as
 * the current selection and then notifies the genre listener with the category name.
 */
package allradio.podcast

import allradio.ChooseLanguageFragment
import allradio.RecyclerViewArrayAdapter
import allradio.podcast.models.category.Category
import allradio.utility.SettingPref
import allradio.utility.database.crud.PodcastStationCRUD
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blumedialab.allradio.R

class PodcastCategoryAdapter(
    private val mContext: Context?,
    items: List<Any>?,
    val mListener: ChooseLanguageFragment.OnGenreChoosed?
) : RecyclerViewArrayAdapter<Any, PodcastCategoryAdapter.ViewHolder>(items?.toList()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(
            R.layout.language_confirmation_fragment_list_item, parent, false
        )
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Items are typed Any, so every item must be a Category or this cast throws.
        val category = getItem(position) as Category
        holder.itemName.text = category.name
        // The count query runs on every bind, so notifyDataSetChanged refreshes the numbers after
        // the stored stations change.
        holder.subItem.text = "${PodcastStationCRUD.getNumberOfStationPerCategory(category.id).count} Podcasts"

        holder.mView.setOnClickListener {
            // The id is saved before the listener is called, so a listener that reads the
            // selection sees the new one.
            SettingPref.setPodcastCategorySelection(category.id, mContext)
            mListener?.onGenreChoosedInDrawer(
                category.name,
                category.name,
                false,
                false,
                false
            )
        }
    }

    override fun update(updatedModel: Any?) {
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val itemName: TextView = mView.findViewById(R.id.item_name)
        val subItem: TextView = mView.findViewById(R.id.sub_item)
    }
}
