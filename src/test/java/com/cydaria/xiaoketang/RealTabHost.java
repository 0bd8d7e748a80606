package com.cydaria.xiaoketang;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: Robolectric's own TabHost shadow keeps the tabs to itself and never puts their
 * indicators into the TabWidget. This empty shadow takes its place, so TabHost runs its real code
 * and the tabs show and click as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The tab specs run their real code too. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
