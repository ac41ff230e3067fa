package com.weltaria.common.act;

import android.app.Activity;
import android.os.Bundle;

/**
 * An SDK screen: onCreate sets its content (setContentView()) and then its controls
 * (initControls()).
 */
public abstract class BaseAct extends Activity {

    /**
     * Subclasses override these two hooks. Content is set first so that initControls can find the
     * views it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        initControls();
    }

    protected void setContentView() {
    }

    protected void initControls() {
    }
}
