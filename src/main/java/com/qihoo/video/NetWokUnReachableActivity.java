/*
 * Base activity that, each time its content view is set, finds a shared loading/error overlay in
 * the layout and wires the retry text to the subclass's OnReLoad. startLoading, loadingFinished
 * and netWorkUnreachable then switch the overlay between loading, hidden and error states. Each of
 * them null-checks the views, so layouts without the overlay still work. Back closes the activity.
 */
package com.qihoo.video;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class NetWokUnReachableActivity extends CustomActivity {

    public abstract void OnReLoad();

    private LinearLayout netErrorLayout = null;
    private LinearLayout loadingLayout = null;
    private FrameLayout frameLayout = null;
    private TextView clickRetryButton = null;

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        createLoadingPager();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        createLoadingPager();
    }

    private void createLoadingPager() {
        // Views are looked up only while still null, so a second setContentView keeps the
        // references from the first layout.
        if (netErrorLayout == null) {
            netErrorLayout = (LinearLayout) this.findViewById(R.id.main_logic_error);
        }
        if (loadingLayout == null) {
            loadingLayout = (LinearLayout) this.findViewById(R.id.main_loadingLayout);
        }
        if (frameLayout == null) {
            frameLayout = (FrameLayout) this.findViewById(R.id.main_frameLayout);
        }
        if (clickRetryButton == null) {
            // This view is used without a null check, so every layout set here must contain
            // click_retry_button.
            clickRetryButton = (TextView) this.findViewById(R.id.click_retry_button);
            clickRetryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnReLoad();
                }
            });
        }
    }

    public void startLoading() {
        if (frameLayout != null) frameLayout.setVisibility(View.VISIBLE);
        if (loadingLayout != null) loadingLayout.setVisibility(View.VISIBLE);
        if (netErrorLayout != null) netErrorLayout.setVisibility(View.GONE);
    }

    public void loadingFinished() {
        if (frameLayout != null) frameLayout.setVisibility(View.GONE);
        if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
        if (netErrorLayout != null) netErrorLayout.setVisibility(View.GONE);
    }

    /**
     * The frame stays visible to cover the content while the spinner is swapped for the error
     * panel.
     */
    public void netWorkUnreachable() {
        if (frameLayout != null) frameLayout.setVisibility(View.VISIBLE);
        if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
        if (netErrorLayout != null) netErrorLayout.setVisibility(View.VISIBLE);
    }
}
