/*
 * Chooses the speed-test host for a location given as a country code and a region name. Four
 * country codes map straight to a host; any other code falls back to a host chosen by region, with
 * a default for unknown regions. getServerTest recomputes the host on every call, so a value
 * passed to setServerTest is replaced the next time it runs.
 */
package internet.speedtest.networkspeedtest;

public class Server {
    private String countryCode;
    private String region;
    private String serverTest;
    public Server(String countryCode, String region) {
        this.countryCode = countryCode;
        this.region = region;
    }


    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getServerTest() {
        // countryCode must be non-null here, and region must be non-null too when the code falls
        // through to the switch, because a switch on a null String throws NullPointerException.
        if (countryCode.equals("VN")) {
            serverTest = "speedtest-vn.example";
        } else if (countryCode.equals("GB")) {
            serverTest = "speedtest-lon1.digitalocean.com";
        } else if (countryCode.equals("CA")) {
            serverTest = "speedtest-tor1.digitalocean.com";
        } else if (countryCode.equals("NL")) {
            serverTest = "speedtest-ams2.digitalocean.com";
        } else {
            // For example, countryCode "DE" with region "Europe" misses all four country checks
            // and gets the host of the "Europe" case, the same host as "Africa".
            switch (region) {
                case "Africa" :
                    serverTest = "speedtest-fra1.digitalocean.com";
                    break;
                case "Europe" :
                    serverTest = "speedtest-fra1.digitalocean.com";
                    break;
                case "Asia" :
                    serverTest = "speedtest-sgp1.digitalocean.com";
                    break;
                case "Oceania" :
                    serverTest = "speedtest-sgp1.digitalocean.com";
                    break;
                case "Americas" :
                    serverTest = "speedtest-nyc1.digitalocean.com";
                    break;
                // Any region not listed, including an empty string, gets the same host as "Asia"
                // and "Oceania".
                default:
                    serverTest = "speedtest-sgp1.digitalocean.com";
                    break;
            }

        }
        return serverTest;
    }

    public void setServerTest(String serverTest) {
        this.serverTest = serverTest;
    }
}
