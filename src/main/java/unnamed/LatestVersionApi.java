package unnamed;

import com.velbeto.firetube.apis.php.model.Latest;

public interface LatestVersionApi {

    /**
     * The stable channel. The beta endpoint below returns the same Latest model.
     */
    @HttpGet("get_latest_version.php")
    RxSingle<Latest> getLatestVersion();

    @HttpGet("get_latest_version_beta.php")
    RxSingle<Latest> getLatestVersionBeta();

}
