/*
 * Resolves a host's vendor name from the first three octets of its MAC address by scanning the
 * bundled vendors XML resource from the start on every call. The class also keeps one static
 * SQLite handle shared by all instances, which closeDb releases.
 */
package internet.speedtest.networkspeedtest.NetDiscovery;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;

import internet.speedtest.networkspeedtest.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class Save {
    private static final String TAG = "Save";

    //数据库
    private static SQLiteDatabase db;
    private static final String SELECT = "select name from nic where mac=?";
    private static final String INSERT = "insert or replace into nic (name,mac) values (?,?)";
    private static final String DELETE = "delete from nic where mac=?";


    //释放资源
    public void closeDb() {
        // The isOpen check makes repeated calls harmless, and a handle that was never set is
        // skipped.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Looks up a vendor name by matching the host's MAC prefix against item-mac entries in
     * R.xml.vendors. An unknown prefix names no vendor: null.
     */
    public synchronized String getCustomName(HostBean hostBean, Context context) throws XmlPullParserException, IOException {
        String mac = hostBean.hardwareAddress;
        // Keeps the first three colon-separated groups, so "00:1A:2B:3C:4D:5E" gives "00:1A:2B".
        // An address with fewer than three groups throws ArrayIndexOutOfBoundsException.
        String[] split = mac.split(":");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i=0; i<3;i++){
            stringBuilder.append(split[i]);
            if (i<2){
                stringBuilder.append(":");
            }
        }
        String macPrefix = stringBuilder.toString();
        Resources resources = context.getResources();
        XmlResourceParser xml = resources.getXml(R.xml.vendors);
        int current = xml.getEventType();
        HostBean vendorBean = null;
        while (current != XmlResourceParser.END_DOCUMENT){
            String tagName = null;

            switch (current){

                case XmlResourceParser.START_TAG:
                     tagName = xml.getName();
                     // Each item start tag begins a fresh candidate, and item-mac or item-vendor
                     // fill it only once an item has opened.
                     if (tagName.equals("item")){
                         vendorBean = new HostBean();
                     }else if (vendorBean != null){
                         if (tagName.equals("item-mac")){
                            vendorBean.hardwareAddress = xml.nextText();
                         }
                         else if (tagName.equals("item-vendor")){
                            vendorBean.hostname = xml.nextText();
                         }
                     }
                     break;
                case XmlResourceParser.END_TAG:
                    tagName = xml.getName();
                    if (tagName.equalsIgnoreCase("item")){
                        // The match ignores case, so a prefix of "00:1a:2b" finds an entry of
                        // "00:1A:2B". The parser is closed before the early return.
                        if (vendorBean != null && vendorBean.hardwareAddress.equalsIgnoreCase(macPrefix)){
                            xml.close();
                            return vendorBean.hostname;
                        }
                    }
                    break;

            }
            current = xml.next();
        }

        // Reached only after the whole document has been scanned without a match.
        xml.close();
        return null;
    }
}
