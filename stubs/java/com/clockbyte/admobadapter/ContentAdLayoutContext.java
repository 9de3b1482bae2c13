/* Stand-in for AdmobAdapter's ContentAdLayoutContext: the layout a content ad row would use. */
package com.clockbyte.admobadapter;

public class ContentAdLayoutContext {
    private final int layoutId;

    public ContentAdLayoutContext(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getAdLayoutId() {
        return layoutId;
    }
}
