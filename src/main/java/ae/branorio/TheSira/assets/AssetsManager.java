package ae.branorio.TheSira.assets;

import ae.branorio.TheSira.TheSira;
import ae.branorio.TheSira.download.Episode;
import ae.branorio.TheSira.util.CacheProvider;
import ae.branorio.TheSira.util.Utils;

import java.util.ArrayList;

/**
 * Keeps the stored episodes in step with the installed version.
 */
public class AssetsManager {

    private static Object assetsManager;

    public static Object getInstance() {
        if (assetsManager == null) {
            assetsManager = new AssetsManager();
        }
        return assetsManager;
    }

    /**
     * Stored episodes carry the version code in their task ids, so after an update they can no
     * longer be matched: they are forgotten and the new version is stored.
     */
    public void checkResources() {
        if (Utils.isVersionChanged()) {
            CacheProvider.getInstance().storeEpisodes(new ArrayList<Episode>());
            CacheProvider.getInstance().storeVersion(TheSira.getAppVersionCode());
        }
    }
}
