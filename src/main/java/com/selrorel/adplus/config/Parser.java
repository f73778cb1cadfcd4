/*
 * Turns the config JSON into an AdConfig. It reads the top-level fields, turns "pos" into
 * AppPosCfg entries keyed by AppPos with their AdPosition lists, and turns "adv" into per-Platform
 * credentials. Required keys use get calls, which throw JSONException and abort the whole parse.
 * Optional keys use opt calls with defaults. Unknown platforms, unmapped position keys and slots
 * with a non-positive ratio are skipped.
 */
package com.selrorel.adplus.config;

import com.selrorel.adplus.AppPos;
import com.selrorel.adplus.AppPosParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {
    public static void parseAdConfig(AdConfig adConfig, String response, AppPosParser parser) throws JSONException {
        parseAdConfig(adConfig, new JSONObject(response), parser);
    }

    public static void parseAdConfig(AdConfig adConfig, JSONObject jsonObject, AppPosParser parser) throws JSONException {
        // Defaults are a one-hour interval, enabled 1 and empty strings; adv and pos are required.
        String notifyUrl = jsonObject.optString("notify_url", "");
        String umengAppKey = jsonObject.optString("umeng_app_key", "");
        long interval = jsonObject.optLong("interval", 3600000L);
        int enabled = jsonObject.optInt("enabled", 1);
        JSONObject adv = jsonObject.getJSONObject("adv");
        JSONObject pos = jsonObject.getJSONObject("pos");

        adConfig.setNotifyUrl(notifyUrl);
        adConfig.setInterval(interval);
        // Any nonzero value enables, so 2 counts as true.
        adConfig.setEnabled(enabled != 0);
        adConfig.setUmengAppKey(umengAppKey);
        // The scalar setters have already run, so if either map fails to parse, the config is left
        // partly filled.
        adConfig.setAdPosList(parseAppPosList(pos, parser));
        adConfig.setPlatformList(parsePlatformList(adv));
    }

    public static Map<Platform, PlatformCfg> parsePlatformList(JSONObject jsonObject) throws JSONException {
        Map<Platform, PlatformCfg> cfgMap = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A key must equal a lowercased enum name exactly; other keys are ignored.
            Platform platform = parsePlatform(key);
            if (platform == null) continue;
            // A platform entry without app_id throws here and aborts the whole config.
            PlatformCfg platformCfg = parsePlatformCfg(jsonObject.getJSONObject(key));
            if (platformCfg == null) continue;
            cfgMap.put(platform, platformCfg);
        }
        return cfgMap;
    }

    public static Map<AppPos, AppPosCfg> parseAppPosList(JSONObject jsonObject, AppPosParser parser) throws JSONException {
        Map<AppPos, AppPosCfg> posMap = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A null parser skips every key, giving an empty map.
            if (parser == null) continue;
            AppPos appPos = parser.parse(key);
            if (appPos == null) continue;
            AppPosCfg appPosCfg = parseAppPosCfg(jsonObject.getJSONObject(key));
            // If two keys parse to the same AppPos, the one visited later replaces the earlier.
            posMap.put(appPos, appPosCfg);
        }
        return posMap;
    }

    public static Platform parsePlatform(String key) {
        for (Platform platform : Platform.values()) {
            // A case-sensitive compare against the lowercased name: "gdt" gives GDT, "GDT" gives
            // null.
            if (platform.name().toLowerCase().equals(key)) {
                return platform;
            }
        }
        return null;
    }

    public static PlatformCfg parsePlatformCfg(JSONObject jsonObject) throws JSONException {
        String appId = jsonObject.getString("app_id");
        String appKey = jsonObject.optString("app_key", "");
        String appName = jsonObject.optString("app_name", "");
        return new PlatformCfg(appId, appKey, appName);
    }

    public static AppPosCfg parseAppPosCfg(JSONObject jsonObject) throws JSONException {
        JSONObject cfgObjects = jsonObject.optJSONObject("cfg");
        // position is required; when cfg is absent, params stays null.
        JSONArray position = jsonObject.getJSONArray("position");
        AppPosCfg appPosCfg = new AppPosCfg();
        if (cfgObjects != null) {
            appPosCfg.setParams(parseParams(cfgObjects));
        }
        for (int i = 0; i < position.length(); i++) {
            JSONObject positionObj = position.getJSONObject(i);
            AdPosition pos = parseAdPosition(positionObj);
            if (pos != null) {
                appPosCfg.addPosition(pos);
            }
        }
        return appPosCfg;
    }

    public static Map<String, Object> parseParams(JSONObject object) throws JSONException {
        Map<String, Object> params = new HashMap<>();
        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Values keep their org.json types, and a JSON null is stored as JSONObject.NULL
            // rather than Java null, so getParam returns it instead of the default.
            params.put(key, object.get(key));
        }
        return params;
    }

    public static AdPosition parseAdPosition(JSONObject object) throws JSONException {
        String advName = object.getString("adv");
        String posId = object.getString("pos_id");
        // The platform is looked up only for a positive ratio:
        // {"adv":"csj","pos_id":"1","ratio":0} yields null, and the caller drops it.
        int ratio = object.optInt("ratio", 1);
        Platform platform;
        if (ratio > 0 && (platform = parsePlatform(advName)) != null) {
            return new AdPosition(platform, posId, ratio);
        }
        return null;
    }
}
