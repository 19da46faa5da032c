/*
 * A TextView styled as a small badge with bold white 12sp text, whose background drawable is
 * chosen from five type constants. Every constructor runs simpleConfig before setBgColor and then,
 * where given, sets the text from a string or a string resource id.
 */
package com.telsavo.limdesk.elements;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsavo.limdesk.R;

public class Label extends TextView {
    /**
     * setBgColor maps only these five values. Any other value leaves the current background
     * unchanged.
     */
    public static final int LABEL_DEFAULT = 1;
    public static final int LABEL_INFO = 2;
    public static final int LABEL_DANGER = 3;
    public static final int LABEL_WARNING = 4;
    public static final int LABEL_SUCCESS = 5;

    public Label(Context context) {
        super(context);

        simpleConfig();
        setBgColor(LABEL_DEFAULT);
    }

    public Label(Context context, int type) {
        super(context);

        simpleConfig();
        setBgColor(type);
    }

    public Label(Context context, String label, int type) {
        super(context);

        simpleConfig();
        setBgColor(type);
        setText(label);
    }

    /**
     * Overload resolution tells this apart from the String constructor only by the second
     * argument's type: an int here is read as a string resource id.
     */
    public Label(Context context, int resource, int type) {
        super(context);

        simpleConfig();
        setBgColor(type);
        setText(resource);
    }

    private void simpleConfig() {
        setTextColor(getResources().getColor(android.R.color.white));
        setTypeface(null, Typeface.BOLD);

        // The params are LinearLayout ones, so the margins below take effect when the label sits
        // in a LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // setMargins takes raw pixels, so the 5px side gap varies in size with screen density.
        layoutParams.setMargins(5, 0, 5, 0);
        setPadding(0, 0, 0, 0);

        setLayoutParams(layoutParams);

        // Scaled pixels follow the user's font-size setting.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }

    public void setBgColor(int type) {
        switch (type) {
            case LABEL_DEFAULT:
                setBackgroundResource(R.drawable.bg_label_default);
                break;
            case LABEL_INFO:
                setBackgroundResource(R.drawable.bg_label_info);
                break;
            case LABEL_DANGER:
                setBackgroundResource(R.drawable.bg_label_danger);
                break;
            case LABEL_WARNING:
                setBackgroundResource(R.drawable.bg_label_warning);
                break;
            case LABEL_SUCCESS:
                setBackgroundResource(R.drawable.bg_label_success);
                break;
            default:
                break;
        }
    }
}
