/*
 * Stand-in for the VAST processor of the outside VAST library org.nexage.sourcekit, which no
 * registry serves: written from the SDK's calls alone. It reads InLine ads; wrappers are not
 * followed.
 */
package org.nexage.sourcekit.vast.processor;

import org.nexage.sourcekit.util.DefaultMediaPicker;
import org.nexage.sourcekit.util.VASTLog;
import org.nexage.sourcekit.vast.model.VASTModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses a VAST document and picks its media file
 */
public class VASTProcessor {

    public static final int ERROR_NONE = 0;
    public static final int ERROR_XML_PARSE = 2;
    public static final int ERROR_NO_INLINE_AD = 3;
    public static final int ERROR_NO_PLAYABLE_MEDIA_FILE = 4;

    private static final String TAG = VASTProcessor.class.getSimpleName();

    private final DefaultMediaPicker mMediaPicker;

    private VASTModel mModel;

    public VASTProcessor(DefaultMediaPicker mediaPicker) {
        mMediaPicker = mediaPicker;
    }

    /**
     * @return ERROR_NONE when an InLine ad has a media file the picker takes, else an error number
     */
    public int process(String vastXml) {
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(vastXml)));
        } catch (Exception e) {
            VASTLog.println(VASTLog.LOG_LEVEL.error, TAG, "VAST XML does not parse: " + e);
            return ERROR_XML_PARSE;
        }

        NodeList inLineAds = document.getElementsByTagName("InLine");
        if (!"VAST".equals(document.getDocumentElement().getTagName()) || inLineAds.getLength() == 0) {
            VASTLog.println(VASTLog.LOG_LEVEL.error, TAG, "No VAST InLine ad");
            return ERROR_NO_INLINE_AD;
        }

        List<Element> mediaFiles = new ArrayList<>();
        NodeList mediaFileNodes = ((Element) inLineAds.item(0)).getElementsByTagName("MediaFile");
        for (int i = 0; i < mediaFileNodes.getLength(); i++) {
            mediaFiles.add((Element) mediaFileNodes.item(i));
        }
        Element picked = mMediaPicker.pickVideo(mediaFiles);
        if (picked == null) {
            VASTLog.println(VASTLog.LOG_LEVEL.error, TAG, "No playable media file");
            return ERROR_NO_PLAYABLE_MEDIA_FILE;
        }

        mModel = new VASTModel(picked.getTextContent().trim());
        VASTLog.println(VASTLog.LOG_LEVEL.debug, TAG, "Picked media file " + mModel.getPickedMediaFileURL());
        return ERROR_NONE;
    }

    public VASTModel getModel() {
        return mModel;
    }
}
