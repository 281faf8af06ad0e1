package com.alibaba.mobileim.imserver;

import com.alibaba.mobileim.itfpack.MimscPacker.LatentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The IM server's search for people near the searcher (ImReqSearchLatentContact). A neighbour
 * search (type 1) records where the searcher is and answers the others whose place is known,
 * nearest first; a shake (type 2) answers those who shook in the last minute; type 3 forgets the
 * searcher's place; other searches find no one. Places come in millionths of a degree; distances go out in metres.
 */
final class NearbyService {
    private static final int NEIGHBOUR = 1;
    private static final int SHAKE = 2;
    private static final int CLEAR = 3;
    private static final long SHAKE_WINDOW = 60 * 1000;

    private static class Place {
        int longitude;
        int latitude;
        long time;
    }

    private final ImServer mServer;
    private final Map<String, Place> mNeighbours = new HashMap<String, Place>();
    private final Map<String, Place> mShakes = new HashMap<String, Place>();

    NearbyService(ImServer server) {
        mServer = server;
    }

    ArrayList<LatentContact> search(String id, int type, int longitude, int latitude) {
        ArrayList<LatentContact> found = new ArrayList<LatentContact>();
        if (type == CLEAR) {
            mNeighbours.remove(id);
        }
        if (type != NEIGHBOUR && type != SHAKE) {
            return found;
        }
        Map<String, Place> places = type == SHAKE ? mShakes : mNeighbours;
        Place here = new Place();
        here.longitude = longitude;
        here.latitude = latitude;
        here.time = System.currentTimeMillis();
        places.put(id, here);
        for (Map.Entry<String, Place> e : places.entrySet()) {
            Place there = e.getValue();
            if (e.getKey().equals(id) || (type == SHAKE && here.time - there.time > SHAKE_WINDOW)) {
                continue;
            }
            LatentContact contact = new LatentContact();
            contact.setContactId(e.getKey());
            contact.setNickName(mServer.nick(e.getKey()));
            contact.setDistance(distance(here, there));
            found.add(contact);
        }
        Collections.sort(found, new Comparator<LatentContact>() {
            @Override
            public int compare(LatentContact a, LatentContact b) {
                return a.getDistance() - b.getDistance();
            }
        });
        return found;
    }

    /** metres between two places, on a sphere of the earth's mean radius */
    private static int distance(Place a, Place b) {
        double lat1 = Math.toRadians(a.latitude / 1e6);
        double lat2 = Math.toRadians(b.latitude / 1e6);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians((b.longitude - a.longitude) / 1e6);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
    }
}
