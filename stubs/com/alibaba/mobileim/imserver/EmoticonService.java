/*
 * Reads emoticons.json once, in the constructor, and builds every answer from it on each call.
 * query walks the packages in file order: scene detail picks the package whose id matches, scene
 * config takes those whose gmtCreate is below start_gmt_create (all when it is absent or 0), and
 * any other scene gives an empty array. download strips the /emoticons/ prefix, and file() matches
 * the rest against each package's zip name or picture names. It rebuilds the zip and the
 * solid-colour PNGs on every request, and gives null for any other name.
 */
package com.alibaba.mobileim.imserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the expression store's gateway (multi.resource.emoticon.query, reached through the
 * setting jdy.gateway) and its package downloads. The packages are those of emoticons.json beside
 * it, each expression a plain picture of one colour: the catalogue (scene config) lists them by
 * creation time, newest first, from start_gmt_create on; the detail (scene detail) gives one with its
 * expressions; a package downloads as the zip that the app unpacks (predynmap.txt, preview/, dynamic/),
 * and each picture is served at its own URL.
 */
final class EmoticonService {

    static final String DOWNLOADS = "/emoticons/";
    private static final int SIZE = 64;

    private final String mBase;
    private final JSONArray mPackages;

    EmoticonService(String base) {
        mBase = base;
        try {
            InputStream in = EmoticonService.class.getResourceAsStream("emoticons.json");
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
            in.close();
            mPackages = new JSONArray(data.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("emoticons.json", e);
        }
    }

    /** the gateway's answer to the query: a JSON array */
    String query(String scene, String startGmtCreate, String id) throws JSONException {
        JSONArray answer = new JSONArray();
        long start = startGmtCreate == null ? 0 : Long.parseLong(startGmtCreate);
        for (int i = 0; i < mPackages.length(); i++) {
            JSONObject pkg = mPackages.getJSONObject(i);
            if ("detail".equals(scene) && pkg.getString("id").equals(id)) {
                answer.put(entry(pkg).put("emoticonItems", items(pkg)));
            } else if ("config".equals(scene) && (start == 0 || pkg.getLong("gmtCreate") < start)) {
                answer.put(entry(pkg));
            }
        }
        return answer.toString();
    }

    /** a package's zip (/emoticons/<id>.zip) or one of its pictures (/emoticons/<id>/<name>.png), else null */
    byte[] download(String path) throws JSONException {
        try {
            return file(path.substring(DOWNLOADS.length()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] file(String name) throws IOException, JSONException {
        for (int i = 0; i < mPackages.length(); i++) {
            JSONObject pkg = mPackages.getJSONObject(i);
            if (name.equals(pkg.getString("id") + ".zip")) {
                return zip(pkg);
            }
            JSONArray items = pkg.getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                if (name.equals(pkg.getString("id") + "/" + items.getJSONObject(j).getString("name") + ".png")) {
                    return picture(items.getJSONObject(j).getString("color"));
                }
            }
        }
        return null;
    }

    private JSONObject entry(JSONObject pkg) throws JSONException {
        String id = pkg.getString("id");
        JSONArray items = pkg.getJSONArray("items");
        JSONObject emoticon = new JSONObject().put("id", Integer.parseInt(id)).put("title", pkg.getString("title"))
                .put("desc", pkg.getString("desc")).put("gmtCreate", pkg.getString("gmtCreate"))
                .put("size", items.length()).put("price", 0)
                .put("downloadUrl", mBase + DOWNLOADS.substring(1) + id + ".zip")
                .put("iconUrl", url(id, items.getJSONObject(0).getString("name")))
                .put("bannerUrl", url(id, items.getJSONObject(0).getString("name")));
        return new JSONObject().put("emoticonDO", emoticon);
    }

    private JSONArray items(JSONObject pkg) throws JSONException {
        JSONArray items = pkg.getJSONArray("items");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            String name = items.getJSONObject(i).getString("name");
            String url = url(pkg.getString("id"), name) + "?fileId=" + pkg.getString("id") + name + ".png&suffix=png&width="
                    + SIZE + "&height=" + SIZE;
            answer.put(new JSONObject().put("name", name).put("desc", name).put("preview_url", url).put("dynamic_url", url));
        }
        return answer;
    }

    private String url(String id, String name) {
        return mBase + DOWNLOADS.substring(1) + id + "/" + name + ".png";
    }

    private byte[] zip(JSONObject pkg) throws IOException, JSONException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(data);
        zip.putNextEntry(new ZipEntry("predynmap.txt"));
        zip.write(items(pkg).toString().getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("preview/"));
        zip.putNextEntry(new ZipEntry("dynamic/"));
        JSONArray items = pkg.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            byte[] picture = picture(items.getJSONObject(i).getString("color"));
            for (String dir : new String[] {"preview/", "dynamic/"}) {
                zip.putNextEntry(new ZipEntry(dir + items.getJSONObject(i).getString("name") + ".png"));
                zip.write(picture);
            }
        }
        zip.close();
        return data.toByteArray();
    }

    private static byte[] picture(String color) throws IOException {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(color).getRGB();
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
