/*
 * Receiver of the content-view requests that ActivityCore forwards to its view host.
 */
package com.weltaria.common.act.v2.api;

import android.view.View;

public interface ContentHost {

    void setContentViewId(int layoutResID);

    void setContentView(View view);

    void onCreateView();

}
