/*
 * Shows one large picture whose path arrives in the "image" intent extra. onCreate looks that path
 * up in the picture map from LocalStore. A cached url goes straight to loadImage. Otherwise
 * uploadPicture runs OssSourcePictureUrlTask to get a url, loads it and stores the path-to-url
 * pair. loadImage keeps the loading view visible while RemoteImageView fetches the url, and the
 * back key finishes the activity.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.glide.ImageLoadingListener;
import com.jalvonex.supercarstore.model.OssPictureMap;
import com.jalvonex.supercarstore.model.OssUrlRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RemoteImageView;

import java.util.ArrayList;

import permission.LocalStore;

import app.task2.OssSourcePictureUrlTask;

@Deprecated
public class ShowSingleBigImageActivity extends BaseFragAct {
    private RemoteImageView imageView;
    private LinearLayout loadingView;
    /**
     * Set to this activity in onCreate and used as the Context for the task, string lookups and
     * toasts, so it is null until onCreate has run.
     */
    private Activity hostActivity;

    private void exitActivity() {
        this.finish();
    }

    // Requests the accessible url of the picture, shows it and caches the mapping
    private void uploadPicture(final String imagePath) {
        // The request carries exactly one path, so only the first entry of the returned list is
        // used below.
        OssUrlRequest request = new OssUrlRequest();
        request.pictureUrls = new ArrayList<>();
        request.pictureUrls.add(imagePath);
        request.bucket = "scs-pic";
        OssSourcePictureUrlTask task = new OssSourcePictureUrlTask(hostActivity, new TaskListener<ResponseResult<ArrayList<String>>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<ArrayList<String>> result) {
                dismissProgressDialog();
                // This fallback message survives only when no result arrives; any non-null result
                // replaces it with result.msg, even when the task reports failure.
                String failMsg = hostActivity.getString(R.string.net_error);
                boolean taskSuccess = false;
                if (result != null) {
                    failMsg = result.msg;
                    if (result.success) {
                        taskSuccess = true;
                        // A successful result with a null or empty list neither loads an image nor
                        // shows a toast.
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            loadImage(result.resultObject.get(0));
                            // The map handed to LocalStore is built fresh here and holds only this
                            // one path-to-url entry, not the entries read in onCreate.
                            OssPictureMap map = new OssPictureMap();
                            map.pictures.put(imagePath, result.resultObject.get(0));
                            LocalStore.setOssPictures(map);
                        }
                    }
                }
                if (taskSuccess == false) {
                    Toast.makeText(hostActivity, failMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void loadImage(String url) {
        // The default drawable stays on screen until the url load finishes.
        imageView.showResource(R.drawable.std_img_default);
        imageView.loadUrlWithListener(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed() {
                // Both end callbacks hide the loading view and show the image view, so after a
                // failure the default drawable remains visible.
                loadingView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                Toast.makeText(hostActivity, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadingComplete(Drawable newDrawable) {
                loadingView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.act_show_single_big_image);
        super.onCreate(savedInstanceState);
        hostActivity = this;
        imageView = (RemoteImageView) findViewById(R.id.imageview);
        loadingView = (LinearLayout) findViewById(R.id.loading_view);
        String imagePath = getIntent().getStringExtra("image");
        OssPictureMap map = LocalStore.getOssPictures();
        // A null map, an empty map and a missing key all lead to a network request. For example,
        // with only "a.jpg" cached, opening "b.jpg" goes to uploadPicture.
        if (map != null && map.pictures != null && map.pictures.size() > 0) {
            if (map.pictures.containsKey(imagePath)) {
                loadImage(map.pictures.get(imagePath));
            } else {
                uploadPicture(imagePath);
            }
        } else {
            uploadPicture(imagePath);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
        }

        // Returns false for every key, including back, so each key event is reported as unhandled
        // even though back still finishes the activity.
        return false;
    }

}
