package allradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Observable;

/**
 *  Receiver that listens to the Network Change Events
 * */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Gets the Instance of the Singleton {@link NetworkObservers} so that others can register as
     * observers
     * @return A singleton instance obserbable which will hold the state of Network
     */
    public static NetworkObservers getObservable() {
        return NetworkObservers.getInstance();
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Starts at false. SUSPENDED and other unhandled states keep it, so observers receive
        // false for them too.
        Boolean status = Boolean.FALSE;
        // When EXTRA_NO_CONNECTIVITY is true there is no network at all, and the network info is
        // not read.
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        if(!noConnectivity) {
            NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            if (info.getState() == NetworkInfo.State.CONNECTED) {
                status = Boolean.TRUE;

            } else if (info.getState() == NetworkInfo.State.DISCONNECTED) {
                // Only this network went; without EXTRA_NO_CONNECTIVITY another one is connected.
                status = Boolean.TRUE;

            } else if (info.getState() == NetworkInfo.State.SUSPENDED) {

            } else {

            }
        }else {
            status = Boolean.FALSE;
        }
        // Observers are notified on every broadcast, even when the status has not changed.
        getObservable().updateNetworkStatus(status);
    }

    /**
     *Observable to observer whether a network is connected or not using this OBserver and Obserbable combo
     */
    public static class NetworkObservers extends Observable {
        //Eager instantiation
        private static NetworkObservers instance = new NetworkObservers();

        private NetworkObservers(){}

        // Singleton class for having only one instance of observer
        public static NetworkObservers getInstance(){
            if(instance == null) {
                instance = new NetworkObservers();
            }
            return instance;
        }

        /**
         * Update the observers on network change
         * @param state - Network state !!
         */
        public void updateNetworkStatus(Boolean state) {
            synchronized (this) {
                // Without setChanged, java.util.Observable delivers nothing. Both calls sit under
                // one lock so concurrent updates cannot clear each other's changed flag.
                setChanged();
                notifyObservers(state);
            }
        }
    }
}
