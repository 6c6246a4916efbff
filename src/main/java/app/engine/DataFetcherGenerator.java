/*
 * Contract for a step that tries to start a data fetch; DataCacheGenerator implements it and
 * reports results through FetcherReadyCallback.
 */
package app.engine;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;

interface DataFetcherGenerator {

    /**
     * In DataCacheGenerator, true means that a fetch was started.
     */
    boolean startNext();

    void cancel();

    /**
     *  数据加载成功失败回调
     *
     */
    interface FetcherReadyCallback {

        void onDataFetcherReady(Key sourceKey, Object data, DataFetcher<?> fetcher, DataSource dataSource, Key attemptedKey);

        void onReschedule();

        void onDataFetcherFailed(Key sourceKey, Exception e, DataFetcher<?> fetcher, DataSource dataSource);
    }
}
