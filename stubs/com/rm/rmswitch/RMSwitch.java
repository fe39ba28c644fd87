// Stand-in for the RMSwitch library's switch view: a plain Android Switch that can be
// inflated from XML.
package com.rm.rmswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class RMSwitch extends Switch {

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
