/*
 * Retrofit endpoints that each emit, as a Single, the latest release or beta version info.
 */
package unnamed;

import com.velbeto.firetube.apis.php.model.Latest;

import io.reactivex.Single;
import retrofit2.http.GET;

public interface LatestVersionApi {

    @GET("get_latest_version.php")
    Single<Latest> getLatestVersion();

    @GET("get_latest_version_beta.php")
    Single<Latest> getLatestVersionBeta();

}
