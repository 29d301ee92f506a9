/*
 * Declares the binder interface through which a native ad is driven remotely: forwarding clicks,
 * impressions and touch events as bundles, destroying it, and reading assets such as headline,
 * body, price, store, advertiser, rating, icon, images, media and video controller. Each call may
 * throw RemoteException.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface NativeAdInterface extends IInterface {
    boolean handleClick(Bundle bundle) throws RemoteException;

    void recordImpression(Bundle bundle) throws RemoteException;

    void reportTouchEvent(Bundle bundle) throws RemoteException;

    void destroy() throws RemoteException;

    /**
     * Returns list of images associated with this ad.
     */
    List getImages() throws RemoteException;

    String getHeadline() throws RemoteException;

    AdImageInterface getIcon() throws RemoteException;

    String getPrice() throws RemoteException;

    String getBody() throws RemoteException;

    String getCallToAction() throws RemoteException;

    String getStore() throws RemoteException;

    String getAdvertiser() throws RemoteException;

    double getStarRating() throws RemoteException;

    MediaContentInterface getMediaView() throws RemoteException;

    ObjectWrapper getImage() throws RemoteException;

    ObjectWrapper getLogo() throws RemoteException;

    Bundle getExtras() throws RemoteException;

    VideoControllerInterface getVideoController() throws RemoteException;
}
