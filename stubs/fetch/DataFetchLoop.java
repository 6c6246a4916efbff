/*
 * Stand-in for Glide's DataFetcher under the renamed package of the in-tree copy of Glide's engine
 * (app/engine): DataCallback hears that data is ready or failed to load.
 */
package fetch;

public interface DataFetchLoop<T> {

    interface DataCallback<T> {
        void onDataReady(T data);

        void onLoadFailed(Exception e);
    }
}
