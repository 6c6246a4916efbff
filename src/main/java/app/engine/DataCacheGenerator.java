/*
 * Looks up each source key of a decode in the disk data cache and, on a hit, starts an
 * asynchronous fetch of the cached file. startNext walks the keys in order, building a
 * DataCacheKey from each key and the helper's signature. For the first file found it tries that
 * file's model loaders one by one until one yields a fetcher whose data class the helper can
 * decode. The generator is itself the fetcher's callback and forwards success or failure to the
 * FetcherReadyCallback, tagged as coming from the data disk cache.
 */
package app.engine;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.File;
import java.util.List;

/**
 * 从缓存获取数据
 *
 */

class DataCacheGenerator implements DataFetcherGenerator, DataFetcher.DataCallback<Object> {

    private final DecodeHelper<?> helper;
    private final FetcherReadyCallback callback;
    private List<Key> sourceKeys;
    /**
     * Starts at -1 so that the first startNext call moves to key 0.
     */
    private int sourceIndex = -1;
    private Key sourceKey;
    private List<ModelLoader<File, ?>> modelLoaders;
    private int modelLoaderIndex;
    private File cacheFile;
    /**
     * Volatile because cancel may read it on a different thread from the one running startNext.
     */
    private volatile ModelLoader.LoadData<?> loadData;

    DataCacheGenerator(DecodeHelper<?> helper, FetcherReadyCallback callback) {
        this(helper.getCacheKeys(), helper, callback);
    }

    DataCacheGenerator(List<Key> sourceKeys, DecodeHelper<?> helper, FetcherReadyCallback callback) {
        this.sourceKeys = sourceKeys;
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public boolean startNext() {
        while (true) {
            boolean started = false;
            // A new key is taken only when no loaders are loaded yet or the current file's loaders
            // are used up. A cache miss leaves modelLoaders unchanged, so the loop goes on to the
            // next key.
            if (this.modelLoaders == null || !hasNextModelLoader()) {
                ++this.sourceIndex;
                if (this.sourceIndex >= this.sourceKeys.size()) {
                    return false;
                }

                Key key = this.sourceKeys.get(this.sourceIndex);
                DataCacheKey dataCacheKey = new DataCacheKey(key, this.helper.getSignature());
                this.cacheFile = this.helper.getDiskCache().get(dataCacheKey);
                if (this.cacheFile != null) {
                    this.sourceKey = key;
                    this.modelLoaders = this.helper.getModelLoaders(this.cacheFile);
                    this.modelLoaderIndex = 0;
                }
            } else {

                this.loadData = null;

                // Example: a file with two loaders where the first builds no LoadData. The index
                // goes from 0 to 2, the second fetcher starts and true is returned, and a later
                // call resumes at index 2.
                while (!started && this.hasNextModelLoader()) {
                    ModelLoader<File, ?> modelLoader = (ModelLoader) this.modelLoaders.get(this.modelLoaderIndex++);
                    this.loadData = modelLoader.buildLoadData(this.cacheFile,
                                    this.helper.getWidth(),
                                    this.helper.getHeight(),
                                    this.helper.getOptions());
                    if (this.loadData != null && this.helper.hasLoadPath(this.loadData.fetcher.getDataClass())) {
                        started = true;
                        this.loadData.fetcher.loadData(this.helper.getPriority(), this);
                    }
                }

                // Reached after trying the current file's remaining loaders, so the result is
                // returned without moving on to another key.
                return started;
            }
        }
    }

    @Override
    public void cancel() {
        // Read once into a local so that the null check and the cancel use the same value.
        ModelLoader.LoadData<?> current = this.loadData;
        if (current != null) {
            current.fetcher.cancel();
        }

    }

    private boolean hasNextModelLoader() {
        return this.modelLoaderIndex < this.modelLoaders.size();
    }

    @Override
    public void onDataReady(Object data) {
        // The key that hit the cache is passed as both the source key and the attempted key.
        this.callback.onDataFetcherReady(this.sourceKey, data, this.loadData.fetcher, DataSource.DATA_DISK_CACHE,
                        this.sourceKey);
    }

    @Override
    public void onLoadFailed(Exception e) {
        this.callback.onDataFetcherFailed(this.sourceKey, e, this.loadData.fetcher, DataSource.DATA_DISK_CACHE);
    }

}
