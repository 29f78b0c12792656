/*
 * Stand-in for the media picker of the outside VAST library org.nexage.sourcekit, which no
 * registry serves: written from the SDK's calls alone.
 */
package org.nexage.sourcekit.util;

import android.content.Context;

import org.w3c.dom.Element;

import java.util.Arrays;
import java.util.List;

/**
 * Picks the VAST MediaFile to play: of a type the device plays, with the width closest to the
 * screen's.
 */
public class DefaultMediaPicker {

    private static final List<String> PLAYABLE_TYPES = Arrays.asList("video/mp4", "video/3gpp", "video/webm");

    private final int mScreenWidth;

    public DefaultMediaPicker(Context context) {
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @param mediaFiles MediaFile elements of a VAST ad
     * @return the picked MediaFile, or null when none is playable
     */
    public Element pickVideo(List<Element> mediaFiles) {
        Element picked = null;
        int pickedDistance = Integer.MAX_VALUE;
        for (Element mediaFile : mediaFiles) {
            if (!PLAYABLE_TYPES.contains(mediaFile.getAttribute("type").trim().toLowerCase())
                    || mediaFile.getTextContent().trim().isEmpty()) {
                continue;
            }
            int distance;
            try {
                distance = Math.abs(Integer.parseInt(mediaFile.getAttribute("width").trim()) - mScreenWidth);
            } catch (NumberFormatException e) {
                distance = Integer.MAX_VALUE - 1;
            }
            if (distance < pickedDistance) {
                picked = mediaFile;
                pickedDistance = distance;
            }
        }
        return picked;
    }
}
