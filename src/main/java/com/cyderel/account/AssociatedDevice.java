/*
 * A device as the server lists it. Its identity rests only on the two server ids, so the same
 * device matches across lists, e.g. in a HashSet or with List.contains.
 */
package com.cyderel.account;

/**
 * A device of the account, as listed by the server (listDevices / devices of the user).
 */
public class AssociatedDevice {

    public String serverResourceId;
    public String serverInstallationId;
    public String deviceMAC;
    public String deviceModel;
    public String deviceFriendlyName;
    public String deviceSerialNumber;
    public String deviceType;
    public String platformType;
    public String name;
    public String version;
    public String productId;
    public String nationalNumber;

    /**
     * MOBILE and TABLET are the types the app itself registers (RetrofitUtils.getDeviceInfo);
     * anything else (PC, unknown) is not a mobile device.
     */
    public boolean isMobile() {
        // Ignores case; a null deviceType counts as not mobile.
        return "MOBILE".equalsIgnoreCase(deviceType) || "TABLET".equalsIgnoreCase(deviceType);
    }

    /**
     * Two entries are the same device when they have the same server installation id and the
     * same server resource id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AssociatedDevice)) return false;
        AssociatedDevice other = (AssociatedDevice) o;
        // Name, model and the other fields do not count, and two null ids match each other; ids
        // ("i1", null) and ("i1", "r1") are different devices.
        return same(serverInstallationId, other.serverInstallationId)
                && same(serverResourceId, other.serverResourceId);
    }

    @Override
    public int hashCode() {
        int result = serverInstallationId == null ? 0 : serverInstallationId.hashCode();
        // Hashes the same two ids as equals, with null as 0, so equal entries hash alike.
        return 31 * result + (serverResourceId == null ? 0 : serverResourceId.hashCode());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
