// Stand-in for the maker's ar.com.euda view library (not published): a small working ProfileSlot with the members this app calls.
// One line of a profile screen showing a value; a TextView, so setText(String) and XML text attributes work as usual.
package ar.com.euda.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ProfileSlot extends TextView {

    public ProfileSlot(Context context) {
        super(context);
    }

    public ProfileSlot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
