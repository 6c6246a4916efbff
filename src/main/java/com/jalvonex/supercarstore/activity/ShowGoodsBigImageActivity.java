/*
 * Shows the images of one goods item, looked up by id, in a full-screen gallery. onCreate sets the
 * layout, builds shared full-size item params, finds the gallery and passes the "cloudGoodsId"
 * intent extra to loadGoodsImages. That method runs QueryCloudGoodsImagesTask, which shows a
 * progress dialog while it runs. On success, showImages fills the gallery through
 * GoodsImageAdapter, and each item loads its URL into a RemoteImageView while a progress container
 * is visible. Tapping any image or pressing back closes the screen.
 */
package com.jalvonex.supercarstore.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.glide.ImageLoadingListener;
import com.jalvonex.supercarstore.model.CloudGoodsInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.SlowGallery;

import java.util.ArrayList;
import java.util.List;

import app.task2.QueryCloudGoodsImagesTask;

import app.util3.NetworkUtils;

/**
 * 查看商品大图
 */
public class ShowGoodsBigImageActivity extends BaseFragAct {

    /**
     * Assigned in onCreate before the task starts, so showImages can always reach it when results
     * arrive.
     */
    private SlowGallery gallery = null;
    /**
     * One MATCH_PARENT params object, shared by every item view that getView inflates; it is
     * created in onCreate, before any adapter exists.
     */
    private Gallery.LayoutParams galleryParams = null;
    /**
     * The activity itself, used as the context for the task, the error string and toasts inside
     * the anonymous listener.
     */
    private Activity hostActivity;

    /**
     * A null or empty list leaves the gallery without an adapter and shows no message. The
     * selection listener does nothing; only clicks matter.
     */
    private void showImages(ArrayList<String> list) {
        if (list != null && list.size() > 0) {
            gallery.setAdapter(new GoodsImageAdapter(this, list));
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // A tap on any image closes the screen, the same as back.
                    ShowGoodsBigImageActivity.this.finish();
                }
            });
        }
    }

    /**
     * Adapts a list of image URLs to gallery items; each item's id is simply its position.
     */
    private class GoodsImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<String> imageUrls = null;
        private Activity context;
        private RelativeLayout.LayoutParams itemParams;

        public GoodsImageAdapter(Activity context, List<String> imageUrls) {
            this.context = context;
            this.imageUrls = imageUrls;
            inflater = context.getLayoutInflater();
            computeItemParams();
        }

        /**
         * Normalises the screen to portrait order before sizing, so the result does not depend on
         * orientation. For 1080x1920, or 1920x1080 after the swap, the width is 1080 / 1.4 = 771
         * and the height is 1920 / 1.8 = 1066, both truncated by the int cast.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        private void computeItemParams() {
            int[] screenSize = NetworkUtils.getScreenSize(context);
            int dis = 0;
            // 保证第一个值为较短的边
            if (screenSize[0] > screenSize[1]) {
                dis = screenSize[0];
                screenSize[0] = screenSize[1];
                screenSize[1] = dis;
            }
            // dis is reused here: it first served as the swap temporary and now holds the item
            // width.
            dis = (int) (screenSize[0] / 1.4);
            int itemHeight = (int) (screenSize[1] / 1.8);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dis, itemHeight);
            itemParams = new RelativeLayout.LayoutParams(params);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return imageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles convertView through the ViewHolder stored in its tag. Every call, including
         * calls on recycled views, starts a new load with a fresh listener bound to that holder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflating with a null root drops the layout attributes of the item's root, so
                // galleryParams is applied by hand on the next line.
                view = (RelativeLayout) inflater.inflate(R.layout.show_brand_big_image_item_layout, null);
                view.setLayoutParams(galleryParams);
                holder.container = (LinearLayout) view.findViewById(R.id.ll_pb);
                holder.image = (RemoteImageView) view.findViewById(R.id.image);
                holder.image.showResource(R.drawable.empty_photo);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            String url = imageUrls.get(position);
            holder.image.loadUrlWithListener(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted() {
                    holder.container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed() {
                    holder.container.setVisibility(View.GONE);
                    holder.image.setVisibility(View.VISIBLE);
                    // Each failed item raises its own toast, so several failures show several
                    // toasts.
                    Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT)
                            .show();
                }

                @Override
                public void onLoadingComplete(Drawable drawable) {
                    holder.container.setVisibility(View.GONE);
                    holder.image.setVisibility(View.VISIBLE);
                }
            });
            return view;
        }

        class ViewHolder {
            LinearLayout container;
            RemoteImageView image;
        }
    }

    private void exit() {
        finish();
    }

    /**
     * 加载商品图片数据
     */
    private void loadGoodsImages(String cloudGoodsId) {
        // The request carries only the id; a missing extra is passed on as null.
        CloudGoodsInfo request = new CloudGoodsInfo();
        request.cloudGoodsId = cloudGoodsId;
        QueryCloudGoodsImagesTask task = new QueryCloudGoodsImagesTask(hostActivity, new TaskListener<ResponseResult<ArrayList<String>>>() {
            // The error text defaults to the loadDataError string for a null result and becomes
            // result.msg for any non-null one. A toast appears only when success is false. A
            // successful result with a null list shows neither images nor a toast.
            @Override
            public void onPostExecute(ResponseResult<ArrayList<String>> result) {
                dismissProgressDialog();

                String emsg = hostActivity.getString(R.string.loadDataError);
                boolean success = false;
                if (result != null) {
                    emsg = result.msg;
                    if (result.success) {
                        success = true;
                        if (result.resultObject != null) {
                            showImages(result.resultObject);
                        }
                    }
                }

                if (!success) {
                    Toast.makeText(hostActivity, emsg, Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... params) {

            }
        });
        task.setRequest(request);
        task.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so the base class's onCreate runs with
        // the layout already in place.
        setContentView(R.layout.show_brand_big_image_layout);
        super.onCreate(savedInstanceState);
        hostActivity = this;

        galleryParams = new Gallery.LayoutParams(
                Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);

        gallery = (SlowGallery) findViewById(R.id.gallery);
        loadGoodsImages(hostActivity.getIntent().getStringExtra("cloudGoodsId"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back finishes the screen. Every key, back included, returns false, so no key event is
     * reported as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.exit();
                break;
        }
        return false;
    }
}
