/*
 * Plain mutable holder with public fields, which ActivityDiscovery fills one host at a time.
 */
package internet.speedtest.networkspeedtest.NetDiscovery;

/**
 * A host found on the local network. Save also uses it for vendors.xml entries, where hostname
 * holds the vendor name.
 */
public class HostBean {
    public String ipAddress;
    public String hardwareAddress;
    public String hostname;
}
