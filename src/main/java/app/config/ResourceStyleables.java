package app.config;

import com.dravovo.yunvd.R;

/** Styleable arrays read by views outside the app package. */
public final class ResourceStyleables {
    /** 0 background colour, 1 text padding, 2 orientation, 3 corner size, 4 text, 5 text colour, 6 text size. */
    public static final int[] CornerLabelView = R.styleable.CornerLabelView;

    private ResourceStyleables() {
    }
}
