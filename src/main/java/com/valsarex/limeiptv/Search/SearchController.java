/*
 * Fans out channel search results to registered listeners. SearchRunnable calls onSearchResult on
 * a pool thread, and that call passes the same id list to every listener added through the shared
 * singleton. The listener list is guarded by its own monitor, so adding or removing a listener
 * waits until any delivery in progress has finished.
 */
package com.valsarex.limeiptv.Search;

import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.List;

public class SearchController {

    public interface ISearchResultListener {
        /**
         * Runs on the search worker thread while the lock on the listener list is held.
         */
        @WorkerThread
        void callback(List<Long> filtered);
    }

    private static final SearchController sInstance = new SearchController();
    private final List<ISearchResultListener> searchResultListeners = new ArrayList<>();

    private SearchController(){}

    public static SearchController getInstance(){
        return sInstance;
    }

    public void addISearchResultListener(ISearchResultListener iSearchResultListener){
        synchronized (searchResultListeners) {
            searchResultListeners.add(iSearchResultListener);
        }
    }

    /**
     * Package-private, so only code in this package, such as SearchRunnable, can publish results.
     * All listeners receive the same list object.
     */
    void onSearchResult(List<Long> filtered){
        synchronized (searchResultListeners) {
            for (ISearchResultListener iSearchResultListener : searchResultListeners) {
                iSearchResultListener.callback(filtered);
            }
        }
    }

    public void removeISearchResultListener(ISearchResultListener iSearchResultListener){
        synchronized (searchResultListeners) {
            searchResultListeners.remove(iSearchResultListener);
        }
    }
}
