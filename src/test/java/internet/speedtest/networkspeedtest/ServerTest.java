/*
 * A country code that Server maps wins over the region, and an unknown code with an unknown region
 * falls back to the sgp1 host.
 */
package internet.speedtest.networkspeedtest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ServerTest {
    @Test
    public void countryCodeComesBeforeRegion() {
        assertEquals("speedtest-lon1.digitalocean.com", new Server("GB", "Asia").getServerTest());
        assertEquals("speedtest-fra1.digitalocean.com", new Server("FR", "Europe").getServerTest());
        assertEquals("speedtest-sgp1.digitalocean.com", new Server("XX", "Antarctica").getServerTest());
    }
}
