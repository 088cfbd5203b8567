/*
 * Each constant pairs a title string id with a text string id, which LightBox reads to fill its
 * dialog.
 */
package flipboard.gui.hints;

import flipboard.app.Str;

/**
 * The pages a LightBox can show: a title and a text each.
 */
public enum LightBoxPage {
    learn_more(Str.learn_more_title, Str.learn_more_text);

    final int title;
    final int text;

    LightBoxPage(int title, int text) {
        this.title = title;
        this.text = text;
    }
}
