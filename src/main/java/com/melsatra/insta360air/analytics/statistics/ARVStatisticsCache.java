/*
 * Keeps pending statistics events in an in-memory list mirrored to a private app file as one JSON
 * array. The constructor loads the file and save rewrites the whole file from the list. Every
 * method is synchronized on the instance, so the upload loop and callers recording events can
 * share one cache.
 */
package com.melsatra.insta360air.analytics.statistics;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ARVStatisticsCache {

    private static String CACHE_FILE = "statistics_cache";
    private Context context;
    private ArrayList<StatisticsEvent> events = new ArrayList<StatisticsEvent>();

    public ARVStatisticsCache(Context context) {
        this.context = context;
        load();
    }

    public synchronized void load() {
        FileInputStream fis;
        try {
            // On first run the file does not exist; the exception is caught and the list stays
            // empty.
            fis = context.openFileInput(CACHE_FILE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            String data = "";
            String line;
            while ((line = reader.readLine()) != null) {
                // save writes a single line, so joining lines restores the text as it was written.
                data += line;
            }
            // Cleared only after a successful read, so a failed open leaves the current list as it
            // is.
            events.clear();
            JSONArray arr = JSONArray.parseArray(data);
            if (arr == null) return;
            for (int i = 0; i < arr.size(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                StatisticsEvent event = StatisticsEvent.parseJSONObject(obj);
                add(event);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a copy of the earliest entries, e.g. 120 events and num 50 gives entries 0 to
     * 49.
     */
    public synchronized List<StatisticsEvent> getEarliestEvents(int num) {
        Log.i("statistics", "event count:" + events.size());
        // The copy keeps the batch fixed while other threads add events; num above the size
        // returns every event, and an empty cache gives an empty list.
        return new ArrayList<StatisticsEvent>(events.subList(0, Math.min(num, events.size())));
    }

    public synchronized void add(StatisticsEvent event) {
        events.add(event);
    }

    public synchronized void remove(StatisticsEvent event) {
        events.remove(event);
    }

    public synchronized void removeAll(List<StatisticsEvent> events) {
        // the parameter shadows the field; its entries are removed from the cache
        this.events.removeAll(events);
    }

    public synchronized void save() {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < events.size(); i++) {
            StatisticsEvent event = events.get(i);
            JSONObject obj = event.toJSONObject();
            if (obj != null) {
                arr.add(obj);
            }
        }
        String data = arr.toString();
        Log.i("statistics:","save:" + data);
        try {
            // MODE_PRIVATE replaces the file's contents, so events removed from the list also
            // disappear from disk.
            FileOutputStream fos = context.openFileOutput(CACHE_FILE,Context.MODE_PRIVATE);
            fos.write(data.getBytes());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
