/* Stand-in for the NGA ad SDK's video listener. */
package cn.sirius.nga.properties;

public interface NGAVideoListener extends NGAdListener {
    void onCompletedAd();
}
