/*
 * Hosts a MemberDiscountFragment as the body of a titled screen and pushes discount objects into
 * it as they arrive over EventBus. The parent TitleWithLeftIconFragAct gets the fragment from
 * getContentFragment and the title from getDefaultTitle. onCreate registers the stored activity
 * reference with the default EventBus, and onDestroy unregisters it. onEventMainThread uses each
 * message's action string to pick one of four discount types, casts the payload and hands it to
 * the matching fragment setter.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.MemberDiscountFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodsDiscountCategory;
import com.jalvonex.supercarstore.model.ServiceDiscountCategory;
import com.jalvonex.supercarstore.model.SpecialGoodsDiscount;
import com.jalvonex.supercarstore.model.SpecialServiceDiscount;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 编辑折扣明细
 *
 */
public class MemberDetailEditDiscountDetailAct extends TitleWithLeftIconFragAct {

    private Activity activity;
    /**
     * Created together with the activity, so the fragment given to the parent is the same object
     * that the event handler updates later.
     */
    private MemberDiscountFragment discountFragment = new MemberDiscountFragment();

    private void findViews() {

    }

    private void bindListeners() {

    }

    private void updateTitle(){

    }

    @Override
    protected Fragment getContentFragment() {
        return discountFragment;
    }

    @Override
    protected String getDefaultTitle() {
        return "编辑折扣明细";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(activity);
    }

    @Subscribe
    public void onEventMainThread(EventMessage msg) {
        if (msg == null) {
            return;
        }
        // Each action has its own payload key and setter; for example
        // "member_special_goods_discount" reads key "SpecialGoodsDiscount" and calls
        // setSpecialGoodsDiscount. Messages with any other action are ignored.
        if ("member_normal_goods_discount".equals(msg.getAction())) {
            // The cast throws ClassCastException if the payload under this key has another type,
            // so senders must store the exact class.
            GoodsDiscountCategory discount = (GoodsDiscountCategory) msg.getObject("GoodsDiscountCategory");
            discountFragment.setGoodsDiscountCategory(discount);
        }
        else if ("member_normal_service_discount".equals(msg.getAction())) {
            ServiceDiscountCategory discount = (ServiceDiscountCategory) msg.getObject("ServiceDiscountCategory");
            discountFragment.setServiceDiscountCategory(discount);
        }
        else if ("member_special_goods_discount".equals(msg.getAction())) {
            SpecialGoodsDiscount discount = (SpecialGoodsDiscount) msg.getObject("SpecialGoodsDiscount");
            discountFragment.setSpecialGoodsDiscount(discount);
        }
        else if ("member_special_service_discount".equals(msg.getAction())) {
            SpecialServiceDiscount discount = (SpecialServiceDiscount) msg.getObject("SpecialServiceDiscount");
            discountFragment.setSpecialServiceDiscount(discount);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();
        // The activity field is assigned here rather than at construction, and it refers to this
        // same object.
        activity = this;
        findViews();
        bindListeners();
        updateTitle();
    }

}
