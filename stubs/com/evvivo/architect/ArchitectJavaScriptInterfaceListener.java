/* Stand-in for the AR SDK (com.evvivo.*, not served): receives the JSON objects that the AR
 * world page sends through the ArchitectView's bridge. Called on the main thread. */
package com.evvivo.architect;

import org.json.JSONObject;

public interface ArchitectJavaScriptInterfaceListener {

    void onJSONObjectReceived(JSONObject jsonObject);
}
