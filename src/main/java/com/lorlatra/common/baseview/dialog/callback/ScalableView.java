/*
 * Contract for supplying a scale factor and applying it to a view.
 */
package com.lorlatra.common.baseview.dialog.callback;

import android.view.View;

public interface ScalableView {

    float getScale();

    void applyScale(float scale, View view);

}
