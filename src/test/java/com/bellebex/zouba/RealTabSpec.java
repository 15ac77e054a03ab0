package com.bellebex.zouba;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host set-up: the real TabHost.TabSpec, beside RealTabHost. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
