/*
 * Runs search tasks on one worker thread. getInstance lazily builds a ThreadPoolExecutor whose
 * core and maximum sizes are both NUMBER_OF_CORES, backed by an unbounded LinkedBlockingQueue, and
 * start hands each Runnable to it. With a size of 1, queued searches run one at a time in
 * submission order.
 */
package com.valsarex.limeiptv.Search;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SearchMng {

    private static final int KEEP_ALIVE_TIME = 10;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * Because the queue is unbounded, the pool never grows past its core size, so this value alone
     * sets how many searches run at once.
     */
    private static int NUMBER_OF_CORES = 1;

    private static SearchMng sInstance;

    private final BlockingQueue<Runnable> mSearchWorkQueue;

    private final ThreadPoolExecutor mSearchThreadPool;

    private SearchMng(){

        mSearchWorkQueue = new LinkedBlockingQueue<>();

        mSearchThreadPool = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
                mSearchWorkQueue);
    }

    public static SearchMng getInstance(){
        if (sInstance == null)
            sInstance = new SearchMng();
        return sInstance;
    }

    public void start(Runnable runnable){
        sInstance.mSearchThreadPool.execute(runnable);
    }
}
