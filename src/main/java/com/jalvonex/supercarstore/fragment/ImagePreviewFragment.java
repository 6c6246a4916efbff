/*
 * Shows one image out of a URL list handed in through the arguments bundle, with a loading layout
 * in its place while it downloads, and opens the multi-image viewer at the same index on tap.
 * newInstance stores the list and index under the same keys readArguments later reads. initView
 * finds the views, attaches the click listener, reads the arguments and then starts the load, so
 * the views and arguments exist before init uses them.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.glide.ImageLoadingListener;
import com.jalvonex.supercarstore.view.RemoteImageView;

import java.util.ArrayList;

import app.util3.ListUtils;

/**
 * 多张图片查看
 *
 */
public class ImagePreviewFragment extends BaseProgressFragment implements View.OnClickListener {
    private Activity activity;
    private RemoteImageView imageView;
    private ArrayList<String> imageUrls;
    private int currentIndex;
    private LinearLayout loadingLayout;
    /**
     * Public no-argument constructor, because the platform recreates fragments through it and
     * restores the arguments bundle; newInstance is what fills that bundle.
     */
    @SuppressLint("ValidFragment")
    public ImagePreviewFragment(){

    }
    @Override
    protected int getContentView() {
        return R.layout.fragment_image_preview;
    }

    @Override
    protected void initView(View rootView) {
        this.activity = this.getActivity();
        findViews(rootView);
        setListener();
        readArguments();
        init();
    }

    private void findViews(View rootView){
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
        imageView = (RemoteImageView)rootView.findViewById(R.id.image);
    }
    public static  ImagePreviewFragment newInstance(ArrayList<String> allImageUrl,int currentIndex){
        ImagePreviewFragment f = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("param_all_image_url",allImageUrl);
        args.putInt("param_current_index",currentIndex);
        f.setArguments(args);
        return f;
    }
    private void readArguments(){
        imageUrls = getArguments().getStringArrayList("param_all_image_url");
        currentIndex = getArguments().getInt("param_current_index");

    }
    private void init(){
        // Loads only when there is at least one URL and the index lies inside the list; with three
        // URLs an index of 3 loads nothing and the view stays as laid out.
        if(!ListUtils.isEmpty(imageUrls)&&imageUrls.size()>currentIndex){
            imageView.loadUrlWithListener(imageUrls.get(currentIndex), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted() {
                    // Swaps the image out for the loading layout; onLoadingComplete swaps them
                    // back.
                    loadingLayout.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed() {

                }

                @Override
                public void onLoadingComplete(Drawable drawable) {
                    loadingLayout.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
    private void setListener(){
        imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image:
                // Passes the full list and the current index so the viewer opens on this same
                // image.
                ActivityNavigator.openMultiBigImage(activity,imageUrls, currentIndex);
                break;
            default:
                break;
        }
    }
}
