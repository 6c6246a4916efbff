/*
 * Hosts MainFragment as the member card list. A card chosen in another screen returns under
 * request code 10010 and is passed to the fragment by id. On back, the fragment posts the
 * available member count before the base back handling runs.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvonex.supercarstore.fragment.MainFragment;

public class CheckMemberListAct extends TitleWithLeftIconFragAct {
    private static String title = "会员卡";
    private Activity activity;
    private MainFragment fragment;

    public CheckMemberListAct() {
        fragment = new MainFragment();
    }

    @Override
    protected Fragment getContentFragment() {
        return fragment;
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 10010:
                // A null "cardId" extra is ignored, so the fragment only hears about an actual
                // selection.
                String cardId = data.getStringExtra("cardId");
                if (cardId != null) {
                    fragment.onMemberCardSelected(cardId);
                }
                break;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        activity = this;
    }

    @Override
    protected void goBack() {
        // The count is posted before super.goBack so it goes out while the fragment is still live.
        fragment.postAvailableMemberCount();
        super.goBack();
    }
}
