/*
 * Saves a list of apk id strings to an XML file on external storage and loads them back. The file
 * holds a root element with one app element per id, stored in its apkId attribute. readApps
 * computes the file path, stores it in a shared static field and interns it. Both methods lock on
 * that interned path string. persistApps writes to that same path, so readApps must have run
 * first.
 */
package mtop.swcenter;

import android.os.Environment;
import android.util.Xml;

import com.alibaba.mobileim.channel.util.WxLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class IgnoreAppsStorage {
    private static final String TAG = "IgnoreAppsStorage";
    /**
     * Assigned only by readApps; interning makes each computed copy of the path the same object,
     * which is what lets it serve as a shared lock.
     */
    private static String FILE_NAME = null;
    private static final String APP_TAG_NAME = "app";
    private static final String APK_ID_ATTRIBUTE = "apkId";

    /**
     * Upper bound on stored ids; persistApps keeps only the last MAX entries of the list it is
     * given.
     */
    private static final int MAX = 1000;
    public static void persistApps(List<String> cacheApps) {
        // FILE_NAME must already be set by readApps; locking on it keeps a write and a read of the
        // same file from interleaving.
        synchronized (FILE_NAME) {
            if (cacheApps != null) {
                int length = cacheApps.size();
                // Keeps the tail of the list, e.g. 1200 ids gives subList(200, 1200), the last
                // 1000; the sublist is a view of the caller's list.
                if (length > MAX) {
                    cacheApps = cacheApps.subList(length-MAX, length);
                }
                File file = new File(FILE_NAME);
                if(!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        WxLog.w(TAG, e);
                        // Clearing file makes the write below be skipped when the file could not
                        // be created.
                        file = null;
                    }
                }
                if(file != null) {
                    FileOutputStream fos = null;
                    try {
                        // Opening without append truncates the file, so each call rewrites the
                        // whole list.
                        fos = new FileOutputStream(file);
                        XmlSerializer serializer  = Xml.newSerializer();
                        serializer.setOutput(fos, "UTF-8");
                        serializer.startDocument(null, Boolean.valueOf(true));
                        // Requests indented output so the file has one element per line.
                        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                        serializer.startTag(null, "root");
                        if(cacheApps != null) {
                            Iterator<String> itr = cacheApps.iterator();
                            while(itr.hasNext()) {
                                serializer.startTag(null, APP_TAG_NAME);
                                serializer.attribute(null, APK_ID_ATTRIBUTE,itr.next());
                                serializer.endTag(null, APP_TAG_NAME);
                            }
                        }
                        serializer.endTag(null, "root");
                        serializer.endDocument();
                        serializer.flush();
                    } catch(Exception e) {
                        // Any serializer or stream failure is only logged; the caller gets no
                        // signal that the write did not complete.
                        WxLog.w(TAG, e);
                    } finally {
                        if(fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                WxLog.w(TAG, e);
                            }
                        }
                    }
                }
            }
        }
    }
    public static List<String> readApps() {
        // When external storage is not mounted the method returns null rather than an empty list,
        // and FILE_NAME is left unchanged.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            FILE_NAME = (Environment.getExternalStorageDirectory().getPath()+"/taoapp/ignore_apps.xml").intern();
            synchronized (FILE_NAME) {
                List<String> apps = new ArrayList<String>();
                FileReader fr = null;
                try {
                    File file = new File(FILE_NAME);
                    // A missing file is not an error and yields an empty list.
                    if(file.exists()) {
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        factory.setNamespaceAware(true);
                        XmlPullParser  xpp = factory.newPullParser();
                        fr = new FileReader(file);
                        xpp.setInput(fr);
                        int eventCode = xpp.getEventType();
                        while(eventCode != XmlPullParser.END_DOCUMENT) {
                            switch(eventCode) {
                            case XmlPullParser.START_TAG:
                                // Only app elements count; an app element without an apkId
                                // attribute adds null to the list.
                                if(APP_TAG_NAME.equals(xpp.getName())) {
                                    apps.add(xpp.getAttributeValue(null, APK_ID_ATTRIBUTE));
                                }
                            // START_TAG falls through to this break, so every event, matched or
                            // not, moves on to xpp.next().
                            default:
                                break;
                            }
                            eventCode = xpp.next();
                        }
                    }
                } catch(XmlPullParserException e) {
                    WxLog.w(TAG, e);
                } catch(IOException e) {
                    WxLog.w(TAG, e);
                } catch(Exception e) {
                    // Other exceptions are printed rather than logged; either way the method still
                    // returns the ids parsed before the failure.
                    e.printStackTrace();
                } finally {
                    if(fr != null) {
                        try {
                            fr.close();
                        } catch(IOException e) {
                            WxLog.w(TAG, e);
                        }
                    }
                }
                return apps;
            }
        }
        return null;
    }
}
