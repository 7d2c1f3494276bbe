/*
 * Shows the station categories stored in the local database as a list, topped by a fixed "All
 * Stations" header row. Tapping a row saves the chosen title and station preference through
 * SettingPref, then tells the host through OnGenreChoosed. Pulling to refresh downloads the
 * category XML in an AsyncTask, writes it to the database and rebuilds the list from a new cursor.
 * Each database read opens the database manager only long enough to get a cursor and closes it
 * again. The adapter is replaced, not updated, whenever the data may have changed.
 */
package allradio;

import allradio.adapter.LanguageConfirmationFragmentAdapter;
import allradio.utility.CommonUtility;
import allradio.utility.HTTP.NetworkUtility;
import allradio.utility.SettingPref;
import allradio.utility.database.crud.CategoryCRUD;
import allradio.utility.database.utils.AllRadioDatabaseManager;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blumedialab.allradio.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Fragment to choose the Genre of Stations.
 * It shows all the categories of stations, headed by an "All Stations" entry.
 */

public class ChooseLanguageFragment extends Fragment implements AdapterView.OnItemClickListener,
                                                                SwipeRefreshLayout.OnRefreshListener{

    /**
     * Built once in onCreateView; its item_name tag holds "All Stations", which onItemClick reads
     * when the header row is tapped.
     */
    private View header;
    /**
     * Set only when the attached context implements OnGenreChoosed; otherwise it stays null and
     * taps only save preferences.
     */
    private OnGenreChoosed mGenreListener;

    private AbsListView mListView;
    private CursorAdapter mAdapter;
    private SwipeRefreshLayout swipeListGenre;
    /**
     * Holds the running download task; onPostExecute sets it back to null.
     */
    private CategoryDownload mCategoryDownload;

    public static ChooseLanguageFragment newInstance() {
        ChooseLanguageFragment fragment = new ChooseLanguageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_choose_language, container, false);

        // Set the adapter
        mListView = (AbsListView) view.findViewById(android.R.id.list);
        // The layout must hold a ListView with id android.R.id.list, because the header is added
        // through a cast to ListView.
        swipeListGenre = view.findViewById(R.id.swipeListGenre);

        // Open DB
        AllRadioDatabaseManager.manager(getContext()).open();
        // The cursor is taken between open and close, and the adapter keeps reading it after the
        // manager is closed.
        Cursor cursor = CategoryCRUD.getAllCategoriesRadio();
        // Close DB
        AllRadioDatabaseManager.manager(getContext()).close();

        mAdapter = new LanguageConfirmationFragmentAdapter(getContext(), cursor, true);

        // The header is inflated with no parent and added before setAdapter, which older ListView
        // versions require.
        header = getLayoutInflater().inflate(R.layout.language_confirmation_fragment_list_item, null);
        ((TextView) header.findViewById(R.id.item_name)).setText("All Stations");
        // The row's tag, not its visible text, is what a tap stores as the station preference.
        header.findViewById(R.id.item_name).setTag("All Stations");
        ((TextView) header.findViewById(R.id.sub_item)).setText("Stations " + SettingPref.getNoOfStations(getContext()));
        ((ListView) mListView).addHeaderView(header);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        swipeListGenre.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        // A host that does not implement the interface is accepted silently; the fragment still
        // works without callbacks.
        if (context instanceof OnGenreChoosed) {
            mGenreListener = (OnGenreChoosed) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Open DB
        AllRadioDatabaseManager.manager(getContext()).open();
        Cursor cursor = CategoryCRUD.getAllCategoriesRadio();
        // Close DB
        AllRadioDatabaseManager.manager(getContext()).close();

        // The adapter is rebuilt on every resume so categories written while the fragment was
        // hidden show up. Changing the old adapter's cursor to null closes it.
        mAdapter.changeCursor(null);
        mAdapter = new LanguageConfirmationFragmentAdapter(getContext(), cursor, true);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The choice is read from the tapped row's tag, so position and id, which are shifted by
        // one by the header, are never used.
        String catString = view.findViewById(R.id.item_name).getTag().toString();
        // A category tag is turned into a display name here. Any tag containing "All Stations"
        // then uses the tag itself as the title instead, e.g. the header yields "All Stations".
        HomeActivityActivity.homeTitle = CategoryCRUD.getCategoryNameRadio(catString.toString());

        if (catString != null && catString.toString().contains("All Stations")) {
            HomeActivityActivity.homeTitle = catString.toString();
        }

        SettingPref.setGenerTitle(HomeActivityActivity.homeTitle, getContext());
        // Both the title and the raw tag are persisted before the host is told, so the host can
        // read them back.
        SettingPref.setPrefStation(String.valueOf(catString), getContext());

        if (mGenreListener != null) {
            mGenreListener.onGenreChoosedListner();
            // Gets the tag and the shown name of the same row, with fromCurate set to true and the
            // other two flags false.
            mGenreListener.onGenreChoosedInDrawer(
                    view.findViewById(R.id.item_name).getTag().toString(),
                    ((TextView) view.findViewById(R.id.item_name)).getText().toString(),
                    true, false, false
            );
        }
    }

    @Override
    public void onRefresh() {
        downloadCategory();
    }

    /**
     * Called from onRefresh, so the swipe spinner is already showing; each branch must end by
     * stopping it.
     */
    private void downloadCategory(){
        // When offline, only a snackbar is shown, the spinner stops and no download starts.
        if(CommonUtility.isNetworkAvailable(getContext())){
            mCategoryDownload = new CategoryDownload();
            // Only the first URL of the package's list is used, as the category feed.
            String[] urls = CommonUtility.getUrlsBasedOnPackageName(SettingPref.getPackageName(getContext()));
            mCategoryDownload.execute(urls[0]);

        } else {
            Snackbar.make(getView(), "Internet isn't working!", Snackbar.LENGTH_LONG).show();
            swipeListGenre.setRefreshing(false);
        }
    }

    /**
     * Launcher implements this: the first method opens the home screen and the second does nothing
     * there.
     */
    public interface OnGenreChoosed{
        void onGenreChoosedListner();
        void onGenreChoosedInDrawer(String genreTag, String genreName,Boolean fromCurate,Boolean fromCity, Boolean fromAssets);
    }

    /**
     * doInBackground turns the outcome into one of four strings: "xml Downloaded" when the insert
     * reports DONE in any case, "server error" otherwise, "Connection Error" on IOException and
     * "Malformed XML" on a parse error.
     */
    private class CategoryDownload extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {

            try {
                String status = CategoryCRUD.insertElseUpdateRadio(getContext(),
                        NetworkUtility.loadXmlFromNetworkForCategory(getContext(), url[0]));
                return (status.equalsIgnoreCase("DONE") ? "xml Downloaded" : "server error");
            } catch (IOException e) {
                return "Connection Error";
            } catch (XmlPullParserException e) {
                return "Malformed XML";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            mCategoryDownload.cancel(true);
            mCategoryDownload = null;
            // The spinner stops for every result, but only a successful download rebuilds the
            // list; failures leave the old rows and show no message.
            swipeListGenre.setRefreshing(false);

            if(result.equalsIgnoreCase(("xml Downloaded"))){
                AllRadioDatabaseManager.manager(getContext()).open();
                Cursor cursor = CategoryCRUD.getAllCategoriesRadio();
                AllRadioDatabaseManager.manager(getContext()).close();
                // The old cursor is closed through changeCursor(null) before the new adapter takes
                // a fresh cursor.
                mAdapter.changeCursor(null);
                mAdapter = null;
                mAdapter = new LanguageConfirmationFragmentAdapter(getContext(), cursor, true);
                mListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

}
