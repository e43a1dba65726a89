/*
 * Holds the placement data for one promo slot: position, size, click target, campaign and ad type.
 * It also resolves the slot's list of asset URLs into local files in the promo directory.
 * initializeFiles copies each missing file from the app assets or downloads it, then confirms that
 * every file exists. PromoWidget later picks its textures and video out of the files array by file
 * name.
 */
package com.taltavik.riextensions.admanager.promoanims;

import app.util.Logger;
import app.util.Utility2;

import java.io.File;

import org.json.JSONArray;

public class PromoSpot {
    public enum AdType {
        TRANSPARENT_WEB_VIEW, SCROLLABLE;

        public static AdType[] allTypes() {
            return new AdType[]{TRANSPARENT_WEB_VIEW, SCROLLABLE};
        }
    }

    public String spotId;
    public int positionX;
    public int positionY;
    public File[] files;
    public String clickUrl;
    public AdType adType;
    public String campaignId;
    public boolean loaded = false;
    public int width;
    public int height;
    public float offsetX;
    public float offsetY;

    public PromoSpot(String spotID, int positionX, int positionY) {
        this.spotId = spotID;
        this.positionX = positionX;
        this.positionY = positionY;
        this.adType = AdType.TRANSPARENT_WEB_VIEW;
    }

    public final void log(String message) {
        Logger.log("<<Promo Spot>> " + message);
    }

    // -- File handling

    public boolean initializeFiles(JSONArray files) {
        Logger.log("PromoSpot >> initalizeFiles");
        try {
            // The cached directory path is preferred, and getDirectory("promoAnim") is asked only
            // when it is null.
            String promoDirPath = PromoAnimationManager.promoAnimDir;
            if (promoDirPath == null) {
                promoDirPath = PromoAnimationManager.getDirectory("promoAnim");
            }
            File promoFolder = new File(promoDirPath);
            this.files = new File[files.length()];
            for (int i = 0; i < files.length(); i++) {
                String urlString = files.getString(i);
                // The name is the text after the last '/'. For example, "assets/promo/frame.png"
                // gives "frame.png", stored at promoDirPath + "/frame.png". An entry with no '/'
                // keeps its whole text, because lastIndexOf gives -1 and the substring starts at
                // 0.
                String fileName = urlString.substring(urlString.lastIndexOf((int)'/') + 1);
                String filePath = promoDirPath + "/" + fileName;
                File file = new File(filePath);
                this.files[i] = file;
                // A file already on disk is reused as it is, so a different file behind the same
                // name is not fetched again.
                if (!this.files[i].exists()) {
                    if (urlString.startsWith("assets/")) {
                        if (!Utility2.copyAssetToFile(urlString, filePath)) {
                            log("Failed to copy file " + urlString);
                            // Returning here leaves every later entry of this.files null.
                            return false;
                        }
                    } else {
                        if (!Utility2.downloadFile(urlString, filePath)) {
                            log("Failed to download file " + urlString);
                            return false;
                        }
                    }
                }
            }
            boolean success = true;
            // Each file is checked again after the loop, so a copy or download that reported
            // success without leaving a file still makes the result false.
            for (File f : this.files) {
                if (!f.exists()) {
                    success = false;
                    break;
                }
            }
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public String toString() {
        return "PromoSpot{" + "spotID='" + spotId + '\'' + ", positionX=" + positionX + ", positionY=" + positionY + '}';
    }
}
