/*
 * Looks for an already-transformed resource in the disk cache and starts loading it. Each
 * startNext call builds a ResourceCacheKey from the next pair of source key and registered
 * resource class, and asks the disk cache for a file. It then tries that file's model loaders
 * until one yields a fetcher whose data class has a load path. That fetcher reports back through
 * onDataReady or onLoadFailed, which forward to the FetcherReadyCallback. The indexes, the current
 * file and the loader list persist between calls, so a repeated startNext resumes where the
 * previous one stopped.
 */
package app.engine;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.File;
import java.util.List;

class DiskCacheGenerator implements DataFetcherGenerator, DataFetcher.DataCallback<Object> {
    private final DecodeHelper<?> helper;
    private final DataFetcherGenerator.FetcherReadyCallback callback;
    private int sourceIdIndex = 0;
    /**
     * Starts at -1 so the first increment selects resource class 0 while sourceIdIndex stays at
     * source key 0.
     */
    private int resolutionIndex = -1;
    private Key sourceKey;
    private List<ModelLoader<File, ?>> modelLoaders;
    private int modelLoaderIndex;
    /**
     * Volatile so that cancel, which may run on another thread, sees the load data most recently
     * set by startNext.
     */
    private volatile ModelLoader.LoadData<?> currentLoadData;
    private File cacheFile;
    private ResourceCacheKey cacheKey;

    public DiskCacheGenerator(DecodeHelper<?> helper, DataFetcherGenerator.FetcherReadyCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    private boolean hasNextModelLoader() {
        return this.modelLoaderIndex < this.modelLoaders.size();
    }

    @Override
    public boolean startNext() {
        List sourceIds = this.helper.getCacheKeys();
        // With no source keys there is nothing to look up, so the call reports that nothing
        // started.
        if (sourceIds.isEmpty()) {
            return false;
        } else {
            List resourceClasses = this.helper.getRegisteredResourceClasses();
            boolean started = false;

            // Walks pairs in order until a cache hit has loaders left. Example with 2 source keys
            // and 3 classes: (0,0), (0,1), (0,2), (1,0), (1,1), (1,2); one more step makes
            // sourceIdIndex 2, and the method returns false. A hit whose loader list is empty also
            // keeps the loop going.
            while(this.modelLoaders == null || !this.hasNextModelLoader()) {
                ++this.resolutionIndex;
                if (this.resolutionIndex >= resourceClasses.size()) {
                    ++this.sourceIdIndex;
                    if (this.sourceIdIndex >= sourceIds.size()) {
                        return false;
                    }

                    this.resolutionIndex = 0;
                }

                Key sourceId = (Key)sourceIds.get(this.sourceIdIndex);
                Class resourceClass = (Class)resourceClasses.get(this.resolutionIndex);
                Transformation transformation = this.helper.getTransformation(resourceClass);
                this.cacheKey = new ResourceCacheKey(
                        sourceId,
                        this.helper.getSignature(),
                        this.helper.getWidth(),
                        this.helper.getHeight(),
                        transformation, resourceClass, this.helper.getOptions());
                this.cacheFile = this.helper.getDiskCache().get(this.cacheKey);
                // On a miss the previous, already exhausted loader list stays in place, so the
                // loop condition stays true and the next pair is tried.
                if (this.cacheFile != null) {
                    this.sourceKey = sourceId;
                    this.modelLoaders = this.helper.getModelLoaders(this.cacheFile);
                    this.modelLoaderIndex = 0;
                }
            }

            // Cleared so that cancel cannot reach the fetcher of an earlier attempt while a new
            // loader is being chosen.
            this.currentLoadData = null;

            while(!started && this.hasNextModelLoader()) {
                ModelLoader modelLoader = this.modelLoaders.get(this.modelLoaderIndex++);
                this.currentLoadData = modelLoader.buildLoadData(this.cacheFile, this.helper.getWidth(), this.helper.getHeight(), this.helper.getOptions());
                // A loader with no load data, or whose data class cannot be decoded, is skipped.
                // If none of the remaining loaders start, the method returns false even when later
                // pairs remain; a later call continues from the next pair.
                if (this.currentLoadData != null && this.helper.hasLoadPath(this.currentLoadData.fetcher.getDataClass())) {
                    started = true;
                    this.currentLoadData.fetcher.loadData(this.helper.getPriority(), this);
                }
            }

            return started;
        }
    }

    @Override
    public void cancel() {
        // Read once into a local so the null check and the cancel act on the same value.
        ModelLoader.LoadData<?> loadData = this.currentLoadData;
        if (loadData != null) {
            loadData.fetcher.cancel();
        }

    }

    @Override
    public void onDataReady(Object data) {
        // Success is reported under the original source key, while failure at onLoadFailed is
        // reported under the cache key.
        this.callback.onDataFetcherReady(this.sourceKey, data, this.currentLoadData.fetcher, DataSource.RESOURCE_DISK_CACHE, this.cacheKey);
    }

    @Override
    public void onLoadFailed(Exception e) {
        this.callback.onDataFetcherFailed(this.cacheKey, e, this.currentLoadData.fetcher, DataSource.RESOURCE_DISK_CACHE);
    }
}
