package allradio;

import allradio.utility.HTTP.NetworkUtility;
import allradio.utility.database.crud.CategoryCRUD;
import allradio.utility.database.crud.StationCRUD;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * <b>ParalleleSyncExecutor</b> waits till the completion of allthe tasks in the Queue,
 * This would be useful for doing an atomic set of operation, Like downloading XML data and Inserting them to the DB
 */
public class ParallelSyncExecutor {
    public ExecutorService executor = Executors.newCachedThreadPool();
    private static final ParallelSyncExecutor sInstance = new ParallelSyncExecutor();
    /**
     * A HashSet of anonymous callables compares them by identity. Adding the same URL twice
     * therefore runs it twice.
     */
    private Set<Callable<String>> requestCallables = new HashSet<>();



    /**
     * <b>getInstance</b> returns the singleton instance, since the class is singleton this will be same always !!
     *
     * @return Singleton Instance Object
     */
    public static ParallelSyncExecutor getInstance() {
        // All Application has only one instance
        return sInstance;
    }


    /**
     * Preload syncing nework request.By adding them to the processing queue for orderless request
     * @param mContext - Context to be put in the DB CRUD operation
     * @param urlString - URL of the Resource that would be downloaded !!
     * @param isCategoryDownload - To check whether this is category download, which is different from the station given in all Stattion
     * */
    public void preSync(Context mContext, String urlString, boolean isCategoryDownload) {
        addNetworkRequestCallableQueue(buildCallableNetworkRequest(mContext, urlString, isCategoryDownload));
    }

    /**
     * sync()
     * This method executes the queue and waits for the processing to finish
     */
    public synchronized String sync() throws InterruptedException, ExecutionException {
        // postSync shuts the pool down after every run, so each new sync needs a fresh pool.
        if (executor.isShutdown()) {
            executor = Executors.newCachedThreadPool();
        }
        String returnCode = "FAILED";
        List<Future<String>> futureCallables = null;
        try {
            // invokeAll blocks until every queued callable has finished or thrown.
            futureCallables = executor.invokeAll(getNetworkRequestCallableQueue());
            // The queue is emptied once submitted, so a later sync does not repeat these requests.
            requestCallables.clear();
            for(Future<String> aFuture : futureCallables) {
                // Each result overwrites the previous one, so only the last future's value is
                // returned. HashSet order is arbitrary, so "last" is not the order the requests
                // were added. A failed task throws ExecutionException here.
                returnCode = aFuture.get();
            }
        } catch (Exception e) {
            // Any failing future fails the whole sync, whatever was read before it.
            returnCode = "FAILED";
            postSync();
        }
        if(futureCallables != null){
            futureCallables.clear();
        }
        // After the catch has already run postSync, this second call finds the pool shut down and
        // does nothing.
        postSync();

        return returnCode;
    }

    /**
     * postSync()
     *Post submoddion function to do the cleanup work
     */
    public synchronized void postSync() {
        // The queue is cleared only when the pool was still running.
        if(!executor.isShutdown()) {
            executor.shutdown();
            clearAllQueues();
        }
    }

    /**
     * clear all the queue after completion of Synchronisation
     * */
    private void clearAllQueues() {
        requestCallables.clear();
    }

    /**
     * Add network request to the processing Queue
     *
     * @param requestCallable - Network request callable
     */
    public void addNetworkRequestCallableQueue(Callable<String> requestCallable) {
        requestCallables.add(requestCallable);
    }

    /**
     * Get Network request queue for processing
     *
     * @return - Get queue with Network request callable(s)
     */
    private Set<Callable<String>> getNetworkRequestCallableQueue() {
        return requestCallables;
    }


    /**
     * Build Callable Network Request
     *
     * @return Callable of type String
     */
    public Callable buildCallableNetworkRequest(final Context context, final String urlString, final boolean isCategoryDownload) {
        return new Callable<String>() {
            Context mContext;
            String mUrlString;
            @Override
            public String call() throws Exception {
                mContext = context;
                mUrlString = urlString;
                // The flag picks category parsing into CategoryCRUD or full station parsing into
                // StationCRUD. The CRUD status string becomes the future's value.
                if(isCategoryDownload){
                    return CategoryCRUD.insertElseUpdateRadio(mContext, NetworkUtility.loadXmlFromNetworkForCategory(mContext, mUrlString));
                }else {
                    return StationCRUD.insertElseUpdate(mContext, NetworkUtility.loadXmlFromNetworkForFullStationListing(mContext, mUrlString));
                }
            }
        };
    }
}
