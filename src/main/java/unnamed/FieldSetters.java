/*
 * Static helpers that assign single fields of an AdRequestProto in place: session, device, app and
 * location info plus the user agent. Each one overwrites the previous value and stores null as
 * given, with no validation. The reference itself is stored, so later changes to the passed object
 * show through the proto.
 */
package unnamed;

public final class FieldSetters {
    public static void setSessionInfo(AdRequestProto requestProto, SessionInfo sessionInfo) {
        requestProto.sessionInfo = sessionInfo;
    }

    public static void setDeviceInfo(AdRequestProto requestProto, DeviceInfo deviceInfo) {
        requestProto.deviceInfo = deviceInfo;
    }

    public static void setUserAgent(AdRequestProto requestProto, String userAgent) {
        requestProto.userAgent = userAgent;
    }

    public static void setAppInfo(AdRequestProto requestProto, AppInfo appInfo) {
        requestProto.appInfo = appInfo;
    }

    public static void setLocation(AdRequestProto requestProto, LocationInfo location) {
        requestProto.location = location;
    }
}
