package allradio;

/**
 * Callbacks interface that the app have to implement to be able to interacti with the Navigation Drawer
 */
public interface NavigationDrawerCallbacks {

    /**
     * Called when an item in the <b>Navigation Drawer</b> is selected.
     */
    void onNavigationDrawerItemSelected(int position);

}
