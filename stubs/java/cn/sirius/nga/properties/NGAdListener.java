/* Stand-in for the NGA ad SDK's listener of one ad. */
package cn.sirius.nga.properties;

public interface NGAdListener {
    <T extends NGAdController> void onReadyAd(T controller);

    void onShowAd();

    void onClickAd();

    void onCloseAd();

    void onErrorAd(int code, String message);

    void onRequestAd();
}
