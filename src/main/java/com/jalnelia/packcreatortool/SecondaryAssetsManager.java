/*
 * Collects the assets and file paths that an export writes into pack.json, each held in a
 * KeyValueMap under a path key. addAsset stores a copy of an asset's JSON whose path is made
 * relative and slash-separated, and addFilePath keys each file by a resolved full path while
 * keeping the given path as the value. PanelCreatorTool.exportProject clears both maps before each
 * export and reads them back through getAssetObjects and getFilePaths.
 */
package com.jalnelia.packcreatortool;

import com.badlogic.gdx.Gdx;
import app.common.KeyValueMap;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class SecondaryAssetsManager {
    /**
     * Keyed by the asset's original path, before it is trimmed.
     */
    public KeyValueMap jsonAssets;
    public KeyValueMap filePaths;

    public SecondaryAssetsManager() {
        jsonAssets = new KeyValueMap();
        filePaths = new KeyValueMap();
    }

    /**
     * Every value is copied with getString into a new object, then its path is rewritten; errors
     * are printed and the asset is skipped.
     */
    public void addAsset(JSONObject json) {
        try {
            JSONObject tempJson = new JSONObject();

            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                tempJson.put(key, json.getString(key));
            }

            // For example, <local>IapPackProjects\P\a.png is stored as IapPackProjects/P/a.png.
            tempJson.put("path", json.getString("path").replace(Gdx.files.getLocalStoragePath(), "").replace("\\", "/"));
            jsonAssets.put(json.getString("path"), tempJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paths under the current project are re-rooted at parent, and other paths are prefixed with
     * local storage; the key then uses backslashes. For example, parent C:/x/P with
     * IapPackProjects/P/packAsset7/ref.png in project P gives the key C:\x\P\packAsset7\ref.png.
     */
    public void addFilePath(String parent, String filePath) {
        try {
            String prefix = parent;
            String projectFilePath = prefix + filePath.replace("IapPackProjects/" + PanelCreatorTool.instance.getCurrentProjectName(), "");
            String fullPath = (!filePath.startsWith("IapPackProjects") ? Gdx.files.getLocalStoragePath() + filePath : projectFilePath).replace("/", "\\");

            filePaths.put(fullPath, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored values, the paths as given to addFilePath, not the resolved keys.
     */
    public ArrayList getFilePaths() {
        Object[] keySet = filePaths.keys();
        ArrayList filePathsSet = new ArrayList();

        for (int i = 0; i < keySet.length; i++) {
            Object path = filePaths.get((String) keySet[i]);
            filePathsSet.add((String) path);
        }

        return filePathsSet;
    }

    /**
     * Null entries are skipped; null is returned only when reading the map throws.
     */
    public ArrayList getAssetObjects() {
        try {
            ArrayList jsonAssetsList = new ArrayList();

            Object[] itemsArray = jsonAssets.keys();
            for (int i = 0; i < itemsArray.length; i++) {
                JSONObject item = (JSONObject) jsonAssets.get((String) itemsArray[i]);
                if (item != null)
                    jsonAssetsList.add(item);
            }

            return jsonAssetsList;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
