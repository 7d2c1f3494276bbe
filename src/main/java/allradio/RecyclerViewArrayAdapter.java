package allradio;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, like ArrayAdapter for ListView. The list is copied,
 * so rows can be added to and removed from mObjects whatever list the caller passed.
 */
public abstract class RecyclerViewArrayAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public List<T> mObjects;

    public RecyclerViewArrayAdapter(List<? extends T> objects) {
        mObjects = objects != null ? new ArrayList<T>(objects) : new ArrayList<T>();
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public int getItemCount() {
        return mObjects.size();
    }

    /**
     * Called with a changed item so that the adapter can refresh it.
     */
    public abstract void update(T updatedModel);
}
