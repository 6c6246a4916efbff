package app.net2;

public interface RequestCallback2<T> extends w1.a_2<T> {
    void onStart(d2.c_2<T, ? extends d2.c_2> request);

    void onSuccess(b2.d_2<T> response);

    void onCacheSuccess(b2.d_2<T> response);

    void onError(b2.d_2<T> response);

    void onFinish();

    void uploadProgress(b2.c_2 progress);
}
