/*
 * Carries what Activity needs to render one entry: the template text with "~field~" markers, the
 * primary and secondary names that fill its gaps, and an optional click listener for each name.
 * Activity.parsePostTexts creates it with null listeners, and getEndContent fills them in before
 * building the views.
 */
package com.telsavo.limdesk.classes;

import android.view.View;

public class ActivityText {
    /**
     * name fills the only gap, or the second gap of a three-piece template. name2 is used only for
     * the first gap of a three-piece template.
     */
    String name = "", name2 = "", tmpContent = "";
    /**
     * A null listener means the matching name is drawn bold but not as a clickable link.
     */
    View.OnClickListener onClick = null, onClick2 = null;

    public ActivityText(String name, String name2, String tmpContent, View.OnClickListener onClick, View.OnClickListener onClick2) {
        this.name = name;
        this.name2 = name2;
        this.tmpContent = tmpContent;
        this.onClick = onClick;
        this.onClick2 = onClick2;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public void setOnClick(View.OnClickListener onClick) {
        this.onClick = onClick;
    }

    public void setOnClick2(View.OnClickListener onClick2) {
        this.onClick2 = onClick2;
    }

    public void setTmpContent(String tmpContent) {
        this.tmpContent = tmpContent;
    }

    public View.OnClickListener getOnClick() {
        return onClick;
    }

    public View.OnClickListener getOnClick2() {
        return onClick2;
    }

    public String getName() {
        return name;
    }

    public String getName2() {
        return name2;
    }

    public String getTmpContent() {
        return tmpContent;
    }
}
