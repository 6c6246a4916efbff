package app.engine;

import java.io.File;
import java.util.List;

class DiskCacheGenerator implements DataFetcherGenerator, t0.b_2.a_2<Object> {
    private final DecodeHelper<?> helper;
    private final DataFetcherGenerator.FetcherReadyCallback callback;
    private int sourceIdIndex = 0;
    private int resolutionIndex = -1;
    private s0.h_2 sourceKey;
    private List<a1.n_2<File, ?>> modelLoaders;
    private int modelLoaderIndex;
    private volatile a1.n_2.a_2<?> currentLoadData;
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
        if (sourceIds.isEmpty()) {
            return false;
        } else {
            List resourceClasses = this.helper.getRegisteredResourceClasses();
            boolean started = false;

            while(this.modelLoaders == null || !this.hasNextModelLoader()) {
                ++this.resolutionIndex;
                if (this.resolutionIndex >= resourceClasses.size()) {
                    ++this.sourceIdIndex;
                    if (this.sourceIdIndex >= sourceIds.size()) {
                        return false;
                    }

                    this.resolutionIndex = 0;
                }

                s0.h_2 sourceId = (s0.h_2)sourceIds.get(this.sourceIdIndex);
                Class resourceClass = (Class)resourceClasses.get(this.resolutionIndex);
                s0.m_2 transformation = this.helper.getTransformation(resourceClass);
                this.cacheKey = new ResourceCacheKey(
                        sourceId,
                        this.helper.getSignature(),
                        this.helper.getWidth(),
                        this.helper.getHeight(),
                        transformation, resourceClass, this.helper.getOptions());
                this.cacheFile = this.helper.getDiskCache().b(this.cacheKey);
                if (this.cacheFile != null) {
                    this.sourceKey = sourceId;
                    this.modelLoaders = this.helper.getModelLoaders(this.cacheFile);
                    this.modelLoaderIndex = 0;
                }
            }

            this.currentLoadData = null;

            while(!started && this.hasNextModelLoader()) {
                a1.n_2 modelLoader = this.modelLoaders.get(this.modelLoaderIndex++);
                this.currentLoadData = modelLoader.buildLoadData(this.cacheFile, this.helper.getWidth(), this.helper.getHeight(), this.helper.getOptions());
                if (this.currentLoadData != null && this.helper.hasLoadPath(this.currentLoadData.c.getDataClass())) {
                    started = true;
                    this.currentLoadData.c.loadData(this.helper.getPriority(), this);
                }
            }

            return started;
        }
    }

    @Override
    public void cancel() {
        a1.n_2.a_2<?> loadData = this.currentLoadData;
        if (loadData != null) {
            loadData.c.cancel();
        }

    }

    @Override
    public void f(Object data) {
        this.callback.onDataFetcherReady(this.sourceKey, data, this.currentLoadData.c, s0.a_2.RESOURCE_DISK_CACHE, this.cacheKey);
    }

    @Override
    public void a(Exception e) {
        this.callback.onDataFetcherFailed(this.cacheKey, e, this.currentLoadData.c, s0.a_2.RESOURCE_DISK_CACHE);
    }
}
