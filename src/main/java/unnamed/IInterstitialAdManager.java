/*
 * Binder interface for driving an interstitial ad manager: loading by request parcel or tagged
 * request, showing, pausing, resuming and destroying. It also answers queries about readiness,
 * loading, size, unit id, metadata and the video controller. Callers can register listeners for
 * ad, app, native, paid, reward and request events and set options such as correlator, publisher
 * config, manual impressions, video options, immersive mode and mute. Every method may throw
 * RemoteException because the implementation can sit behind a binder in another process.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzaax;
import com.google.android.gms.internal.ads.zzacd;
import com.google.android.gms.internal.ads.zzxz;
import com.google.android.gms.internal.ads.zzyd;

public interface IInterstitialAdManager extends IInterface {
    NativeEventListener getNativeListener() throws RemoteException;

    void setManualImpressionId(String id) throws RemoteException;

    AdEventListener getAdListener() throws RemoteException;

    void pause() throws RemoteException;

    void setCorrelator(AdCorrelator correlator) throws RemoteException;

    void setAppEventListener(AppEventReceiver listener) throws RemoteException;

    Bundle getAdMetadata() throws RemoteException;

    boolean isReady() throws RemoteException;

    void setPublisherOptions(PublisherConfig publisherOptions) throws RemoteException;

    String getMediationClassName() throws RemoteException;

    void setPaidEventListener(PaidEventReceiver paidEventListener) throws RemoteException;

    void setManualImpressionsEnabled(ManualImpressionConfig enabled) throws RemoteException;

    String getAdUnitName() throws RemoteException;

    void setImmersiveMode(boolean enabled) throws RemoteException;

    /**
     * Loads with a request plus an ad unit id passed alongside it, and returns no result, unlike
     * loadAdRequest.
     */
    void loadAdWithTag(TaggedAdRequest request, String adUnitId) throws RemoteException;

    void setUserId(String userId) throws RemoteException;

    zzyd getAdSize() throws RemoteException;

    AdVideoControl getVideoController() throws RemoteException;

    void stopLoading() throws RemoteException;

    /**
     * Loads from a request parcel and returns a boolean result to the caller.
     */
    boolean loadAdRequest(zzxz adRequestParcel) throws RemoteException;

    void setNativeListener(NativeEventListener listener) throws RemoteException;

    String getAdUnitId() throws RemoteException;

    void setAdSize(zzyd adSize) throws RemoteException;

    void setAdRequestListener(zzacd listener) throws RemoteException;

    void showInterstitial2() throws RemoteException;

    void showInterstitial() throws RemoteException;

    WrappedObject getWrappedAd() throws RemoteException;

    void resume() throws RemoteException;

    boolean isLoading() throws RemoteException;

    void setRewardListener(RewardReceiver listener) throws RemoteException;

    void setAdListener(AdEventListener listener) throws RemoteException;

    void destroy() throws RemoteException;

    void setVideoOptions(zzaax options) throws RemoteException;

    void setMuted(boolean muted) throws RemoteException;
}
