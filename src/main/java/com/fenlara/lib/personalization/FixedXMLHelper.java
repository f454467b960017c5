/*
 * Opens a gzip-compressed XML asset from the app's assets and wraps it in an M2aXmlParser.
 * getFixedXMLParserWithDatas chains the two steps: getFixedXMLStream yields a decompressing stream
 * or null, and getFixedXMLParserFromStream turns a null stream into a null parser rather than
 * failing.
 */
package com.fenlara.lib.personalization;

import android.content.res.AssetManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.util.M2aXmlParser;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParserException;

public class FixedXMLHelper {
    private static final String TAG = FixedXMLHelper.class.getName();

    @Nullable
    @WorkerThread
    public static InputStream getFixedXMLStream(String fixedXMLFile) {
        InputStream is = null;
        M2aApp mapp = M2aApp.getInstance();
        if (mapp != null) {
            AssetManager assetManager = mapp.getAssets();

            InputStream asset = null;
            try {
                // The GZIPInputStream constructor reads the gzip header, so an asset that is not
                // gzip fails here with an IOException rather than later during parsing.
                asset = assetManager.open(fixedXMLFile);
                is = new GZIPInputStream(asset);
            } catch (IOException e) {
                M2ALog.e(TAG, "Error uncompressing xml: " + Log.getStackTraceString(e));
                // Without a gzip stream to hand back, the opened asset is closed here.
                if (asset != null) {
                    try {
                        asset.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        // The result is null when the application instance is unavailable or opening fails;
        // otherwise the caller owns the stream and must close it.
        return is;
    }

    @Nullable
    @WorkerThread
    public static M2aXmlParser getFixedXMLParserFromStream(InputStream is) throws XmlPullParserException, IOException {
        M2aXmlParser fixedXMLParser = null;
        if (is != null) {
            fixedXMLParser = M2aXmlParser.M2aXmlBuilder.build(is);
        }

        return fixedXMLParser;
    }

    /**
     * Get a fixed xml parser for a application
     *
     * @return fixed xml parser
     */
    @Nullable
    @WorkerThread
    public static M2aXmlParser getFixedXMLParserWithDatas(String fixedXMLFile) throws XmlPullParserException, IOException {
        return getFixedXMLParserFromStream(getFixedXMLStream(fixedXMLFile));
    }
}
