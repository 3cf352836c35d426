/*
 * Of these settings only outsideTouchable is read; the rest change nothing here.
 */
package net.consentmanager.sdk.consentlayer.model;

/** Stand-in for the consent layer's shared look (the consent manager is not served). */
public class CmpUIConfig {
    public static final CmpUIConfig INSTANCE = new CmpUIConfig();
    private CmpUIStrategy uiStrategy = CmpUIStrategy.DIALOG;
    private boolean focusable = true;
    private boolean outsideTouchable;

    public void setUiStrategy(CmpUIStrategy uiStrategy) {
        this.uiStrategy = uiStrategy;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public boolean isOutsideTouchable() {
        return outsideTouchable;
    }

    public void setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
    }
}
