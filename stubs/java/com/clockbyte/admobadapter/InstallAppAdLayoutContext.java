/* Stand-in for AdmobAdapter's InstallAppAdLayoutContext: the layout an app-install ad row would use. */
package com.clockbyte.admobadapter;

public class InstallAppAdLayoutContext {
    private final int layoutId;

    public InstallAppAdLayoutContext(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getAdLayoutId() {
        return layoutId;
    }
}
