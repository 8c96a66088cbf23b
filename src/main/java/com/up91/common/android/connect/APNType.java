/*
 * Known APN names with the proxy host and port that UpHttpClientHelper applies when that APN is
 * current; NONE has a null host, meaning no proxy.
 */
package com.up91.common.android.connect;

public enum APNType {

    NONE("", null, 0),
    CMWAP("cmwap", "10.0.0.172", 80),
    UNIWAP("uniwap", "10.0.0.172", 80),
    UNI3GWAP("3gwap", "10.0.0.172", 80);

    private final String type;
    private final String ip;
    private final int port;

    private APNType(String type, String ip, int port) {
        this.type = type;
        this.ip = ip;
        this.port = port;
    }

    public String getType() {
        return type;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    /**
     * Case-sensitive exact match on the type name; null or unmatched names return NONE.
     */
    public static APNType getTypeByName(String innetName) {
        for (APNType apn : APNType.values()) {
            if (apn.getType().equals(innetName)) {
                return apn;
            }
        }
        return APNType.NONE;
    }

    @Override
    public String toString() {
        return "APNType{"
                + "type='" + type + '\''
                + ", ip='" + ip + '\''
                + ", port=" + port
                + '}';
    }
}
