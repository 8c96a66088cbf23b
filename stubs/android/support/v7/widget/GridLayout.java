/*
 * Stand-in for the gridlayout-v7 support library, which no registry serves: the platform
 * GridLayout under the support name, with the constructor that inflation uses.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GridLayout extends android.widget.GridLayout {

    /**
     * Only the inflation constructor is present, unlike the support class, which also has others
     * and does not extend the platform GridLayout.
     */
    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
