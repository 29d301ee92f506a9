/*
 * Adapts a remote native content ad to the local model. The constructor reads images, logo and
 * AdChoices info once and caches the images and logo. The text getters, video controller and
 * wrapped ad are fetched from the remote ad on each call. Each RemoteException is logged and
 * turned into a null, a partial list or an unset value, never rethrown.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

@AdsInternal
public final class NativeAdContent extends NativeContentAdModel {
    public final RemoteNativeContentAd innerAd;
    public final List<NativeAdModel.Image> adImages = new ArrayList<>();
    public final NativeAdImage logo;
    public final AdVideoController videoController = new AdVideoController();

    /**
     * Each of the three reads sits in its own try block, so a failure while reading images still
     * lets the logo and AdChoices reads run.
     */
    public NativeAdContent(RemoteNativeContentAd remoteAd) {
        NativeAdImage logo;
        innerAd = remoteAd;
        try {
            List<?> images = innerAd.getImages();
            if (images != null) {
                for (Object obj : images) {
                    RemoteAdImage image;
                    // Only IBinder elements become images; elements of any other type are skipped
                    // without logging.
                    if (obj instanceof IBinder) {
                        IBinder iBinder = (IBinder) obj;
                        if (iBinder == null) {
                            image = null;
                        } else {
                            // A binder living in this process gives its local RemoteAdImage
                            // directly; a remote binder is wrapped in a RemoteAdImageProxy.
                            IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
                            if (localInterface instanceof RemoteAdImage) {
                                image = (RemoteAdImage) localInterface;
                            } else {
                                image = new RemoteAdImageProxy(iBinder);
                            }
                        }
                    } else {
                        image = null;
                    }
                    if (image != null) {
                        adImages.add(new NativeAdImage(image));
                    }
                }
            }
        } catch (RemoteException e) {
            // Images added before the exception stay in the list, so the list can end up partly
            // filled.
            AdLogger.error("", e);
        }
        try {
            RemoteAdImage remoteLogo = innerAd.getLogo();
            if (remoteLogo != null) {
                logo = new NativeAdImage(remoteLogo);
            } else {
                logo = null;
            }
        } catch (RemoteException e) {
            AdLogger.error("", e);
            // logo is final, so the local variable gathers the outcome of every branch before the
            // single assignment below.
            logo = null;
        }
        this.logo = logo;
        try {
            if (innerAd.getAdChoicesInfo() != null) {
                new AdChoicesInfo(innerAd.getAdChoicesInfo());
            }
        } catch (RemoteException e) {
            AdLogger.error("", e);
        }
    }

    /**
     * Like the other text getters, returns null when the remote call fails.
     */
    @Override
    public final CharSequence getHeadline() {
        try {
            return innerAd.getHeadline();
        } catch (RemoteException e) {
            AdLogger.error("", e);
            return null;
        }
    }

    @Override
    public final CharSequence getBody() {
        try {
            return innerAd.getBody();
        } catch (RemoteException e) {
            AdLogger.error("", e);
            return null;
        }
    }

    @Override
    public final CharSequence getCallToAction() {
        try {
            return innerAd.getCallToAction();
        } catch (RemoteException e) {
            AdLogger.error("", e);
            return null;
        }
    }

    @Override
    public final CharSequence getAdvertiser() {
        try {
            return innerAd.getAdvertiser();
        } catch (RemoteException e) {
            AdLogger.error("", e);
            return null;
        }
    }

    @Override
    public final List<NativeAdModel.Image> getImages() {
        // Returns the list built in the constructor itself, not a copy.
        return adImages;
    }

    @Override
    public final NativeAdModel.Image getLogo() {
        return logo;
    }

    @Override
    public final AdVideoController getVideoController() {
        try {
            // The remote getter is called twice, and the delegate is replaced only when a
            // controller exists, so an earlier delegate survives a later null.
            if (innerAd.getVideoController() != null) {
                videoController.setDelegate(innerAd.getVideoController());
            }
        } catch (RemoteException e) {
            AdLogger.error("Exception occurred while getting video controller", e);
        }
        return videoController;
    }

    @Override
    public final Object getAdObject() {
        return getAdContent();
    }

    public final ObjectWrapper getAdContent() {
        try {
            return innerAd.getWrappedAd();
        } catch (RemoteException e) {
            AdLogger.error("", e);
            return null;
        }
    }
}
