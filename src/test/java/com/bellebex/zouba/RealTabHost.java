package com.bellebex.zouba;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host set-up: lets TabHost run its own code under Robolectric, so its TabWidget gets real tabs. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
