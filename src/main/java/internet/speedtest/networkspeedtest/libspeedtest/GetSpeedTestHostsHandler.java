/*
 * Runs once as a thread: it parses the config document for the client's latitude and longitude,
 * then parses the server list, filling two maps keyed by each server's position in that list.
 * Callers poll isFinished, then check isError, before they read the maps and the position.
 */
package internet.speedtest.networkspeedtest.libspeedtest;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches the client's position and the list of test servers from the speed-test service.
 * getMapKey gives each server's upload URL by index, getMapValue its fields: latitude,
 * longitude, name, country, country code and sponsor, in that order.
 */
public class GetSpeedTestHostsHandler extends Thread {
    private static final String CONFIG_URL = "http://www.speedtest.net/speedtest-config.php";
    private static final String SERVERS_URL = "http://www.speedtest.net/speedtest-servers-static.php";
    private static final String[] FIELDS = {"lat", "lon", "name", "country", "cc", "sponsor"};

    /**
     * Both maps use the same key, 0 to n-1 in document order, so one index pairs a URL with its
     * field list.
     */
    private HashMap<Integer, String> mapKey = new HashMap<>();
    private HashMap<Integer, List<String>> mapValue = new HashMap<>();
    private double selfLat = 0.0;
    private double selfLon = 0.0;
    /**
     * Written last in run, after the maps and coordinates. As a volatile write, it makes those
     * values visible to any thread that reads true from isFinished.
     */
    private volatile boolean finished = false;
    private volatile boolean error = false;

    @Override
    public void run() {
        try {
            // A config without a client element gives null here, so the next line throws and run
            // ends with error set.
            Element client = (Element) read(CONFIG_URL, "client").item(0);
            selfLat = Double.parseDouble(client.getAttribute("lat"));
            selfLon = Double.parseDouble(client.getAttribute("lon"));
            NodeList servers = read(SERVERS_URL, "server");
            for (int i = 0; i < servers.getLength(); i++) {
                Element server = (Element) servers.item(i);
                String[] values = new String[FIELDS.length];
                for (int f = 0; f < FIELDS.length; f++) {
                    // getAttribute returns "" for a missing attribute, so a server that lacks a
                    // field still gets an entry.
                    values[f] = server.getAttribute(FIELDS[f]);
                }
                mapKey.put(i, server.getAttribute("url"));
                mapValue.put(i, Arrays.asList(values));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Servers added before the failure stay in the maps, so after an error the maps may be
            // partly filled.
            error = true;
        }
        finished = true;
    }

    private NodeList read(String url, String tag) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName(tag);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isError() {
        return error;
    }

    public double getSelfLat() {
        return selfLat;
    }

    public double getSelfLon() {
        return selfLon;
    }

    /**
     * Returns the live map, not a copy; read it only after isFinished returns true.
     */
    public HashMap<Integer, String> getMapKey() {
        return mapKey;
    }

    public HashMap<Integer, List<String>> getMapValue() {
        return mapValue;
    }
}
