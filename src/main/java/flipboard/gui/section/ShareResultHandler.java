package flipboard.gui.section;

import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.json.JsonMap;
import flipboard.service.ShareCallback;

/**
 * Both outcomes are handed to the UI thread, where the loading dialog is dismissed.
 */
final class ShareResultHandler implements ShareCallback {
    final SectionFragment section;
    final ProgressDialogFragment callback;
    final boolean fromShare;

    ShareResultHandler(SectionFragment sectionfragment, ProgressDialogFragment loadingdialog, boolean flag) {
        section = sectionfragment;
        callback = loadingdialog;
        fromShare = flag;
    }

    @Override
    public final void onSuccess(JsonMap jsonmap) {
        // meta may be missing; ShareResultPoster reads the permalink only when it is not null.
        String s = jsonmap.getString("result");
        JsonMap jsonmap1 = jsonmap.getMap("meta");
        section.manager.runOnUiThread(new ShareResultPoster(this, jsonmap1, s));
    }

    @Override
    public final void onFailure(String s) {
        section.manager.runOnUiThread(new ShareErrorPoster(this));
    }
}
