package allradio;

import android.content.IntentFilter;

import java.util.ArrayList;

/**
 * Broadcast Utils is the Inter component communication here, you register in BroadcastReceiver and unregister them
 * */
public class BroadcastUtils {

    /**
     * It loops through the Arraylist adding them to {@link IntentFilter}
     * @param arrayList - List of broadcast that will be registered
     * @return IntentFilter holding every action of the list
     */
    public static IntentFilter buildIntentFilter(ArrayList<String> arrayList) {
        IntentFilter filter = new IntentFilter();
        // Each string becomes one action of the filter. An empty list gives a filter with no
        // actions, which matches no intents.
        for(String string : arrayList) {
            filter.addAction(string);
        }
        return filter;
    }
}
