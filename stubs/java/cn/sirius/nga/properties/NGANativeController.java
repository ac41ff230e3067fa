/* Stand-in for the NGA ad SDK's native controller: the ads it loaded; it shows nothing itself. */
package cn.sirius.nga.properties;

import java.util.List;

public interface NGANativeController extends NGAdController {
    List getAdList();

    @Override
    default void showAd() {
    }
}
