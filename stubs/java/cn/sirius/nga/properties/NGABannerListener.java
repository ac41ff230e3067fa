/* Stand-in for the NGA ad SDK's listener. */
package cn.sirius.nga.properties;

public interface NGABannerListener extends NGAdListener {
}
