// Stand-in for update_app's HttpManager (com.vector.update_app): the HTTP client the app hands to UpdateAppManager.
package com.vector.update_app;

import java.io.File;
import java.util.Map;

/**
 * Lacks the library's asyncPost, so updates are only fetched with GET.
 */
public interface HttpManager {
    void asyncGet(String url, Map<String, String> params, Callback callBack);

    void download(String url, String path, String fileName, FileCallback callback);

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {
        /** progress is the fraction done, 0 to 1, of totalSize bytes. */
        void onProgress(float progress, long totalSize);

        void onBefore();

        void onResponse(File file);

        void onError(String error);
    }
}
