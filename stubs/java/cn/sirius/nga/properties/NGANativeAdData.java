/* Stand-in for the NGA ad SDK's native ad: its texts and images; exposure() makes the view clickable. */
package cn.sirius.nga.properties;

import android.view.View;

import java.util.List;

public class NGANativeAdData {
    private final String title;
    private final String desc;
    private final String iconUrl;
    private final List<String> imgList;
    private final NGAdListener listener;

    public NGANativeAdData(String title, String desc, String iconUrl, List<String> imgList, NGAdListener listener) {
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.imgList = imgList;
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List getImgList() {
        return imgList;
    }

    public void exposure(View view) {
        listener.onShowAd();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickAd();
            }
        });
    }
}
