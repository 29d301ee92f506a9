package unnamed;

/**
 * Plain field assignments on the request proto; they do no validation and null clears the field.
 */
public final class FieldSetters {
    public static void setSessionInfo(AdRequestProto requestProto, SessionInfo sessionInfo) {
        requestProto.sessionInfo = sessionInfo;
    }

    public static void setDeviceInfo(AdRequestProto requestProto, DeviceInfo deviceInfo) {
        requestProto.deviceInfo = deviceInfo;
    }

    public static void setUserAgent(AdRequestProto requestProto, String str) {
        requestProto.userAgent = str;
    }

    public static void setAppInfo(AdRequestProto requestProto, AppInfo requestIdlist) {
        requestProto.appInfo = requestIdlist;
    }

    public static void setLocation(AdRequestProto requestProto, LocationInfo location) {
        requestProto.location = location;
    }
}
