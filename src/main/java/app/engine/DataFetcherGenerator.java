package app.engine;

import core.DataSource;
import core.Key2;
import fetch.DataFetchLoop;

interface DataFetcherGenerator {

    /**
     * True when a fetch was started; results arrive through FetcherReadyCallback.
     */
    boolean startNext();

    void cancel();

    /**
     *  数据加载成功失败回调
     *
     */
    interface FetcherReadyCallback {

        void onDataFetcherReady(Key2 sourceKey, Object data, DataFetchLoop<?> fetcher, DataSource dataSource, Key2 attemptedKey);

        void onReschedule();

        void onDataFetcherFailed(Key2 sourceKey, Exception e, DataFetchLoop<?> fetcher, DataSource dataSource);
    }
}
