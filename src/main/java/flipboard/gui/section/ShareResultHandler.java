/*
 * Receives the result of a share or section-share request and hands it to the UI thread. Success
 * passes the "result" string and the "meta" map to ShareResultPoster, while failure ignores the
 * message and posts ShareErrorPoster. Both posters dismiss the progress dialog kept here.
 */
package flipboard.gui.section;

import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.json.JsonMap;
import flipboard.service.ShareCallback;

final class ShareResultHandler implements ShareCallback {
    final SectionFragment fragment;
    final ProgressDialogFragment callback;
    final boolean fromShare;

    ShareResultHandler(SectionFragment fragment, ProgressDialogFragment loadingdialog, boolean fromShare) {
        this.fragment = fragment;
        callback = loadingdialog;
        this.fromShare = fromShare;
    }

    @Override
    public final void onSuccess(JsonMap jsonmap) {
        String result = jsonmap.getString("result");
        JsonMap meta = jsonmap.getMap("meta");
        fragment.manager.runOnUiThread(new ShareResultPoster(this, meta, result));
    }

    @Override
    public final void onFailure(String s) {
        fragment.manager.runOnUiThread(new ShareErrorPoster(this));
    }
}
