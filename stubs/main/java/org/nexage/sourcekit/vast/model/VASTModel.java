/*
 * Stand-in for the VAST model of the outside VAST library org.nexage.sourcekit, which no registry
 * serves: written from the SDK's calls alone.
 */
package org.nexage.sourcekit.vast.model;

/**
 * What VASTProcessor took from a VAST document
 */
public class VASTModel {

    private final String mPickedMediaFileURL;

    public VASTModel(String pickedMediaFileURL) {
        mPickedMediaFileURL = pickedMediaFileURL;
    }

    public String getPickedMediaFileURL() {
        return mPickedMediaFileURL;
    }
}
