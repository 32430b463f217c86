// Stand-in for utilcode 1.x FragmentUtils (registry serves only 1.30.7, whose FragmentUtils takes AndroidX fragments): support FragmentManager transactions.
package com.blankj.utilcode.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public final class FragmentUtils {
    // adds all to the container and shows only the one at showIndex
    public static void add(FragmentManager fm, List<Fragment> adds, int containerId, int showIndex) {
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < adds.size(); i++) {
            ft.add(containerId, adds.get(i));
            if (i != showIndex) ft.hide(adds.get(i));
        }
        ft.commitAllowingStateLoss();
    }

    public static void showHide(Fragment show, List<Fragment> hide) {
        FragmentTransaction ft = show.getFragmentManager().beginTransaction();
        for (Fragment f : hide) {
            if (f != show) ft.hide(f);
        }
        ft.show(show).commitAllowingStateLoss();
    }

    public static void showHide(int showIndex, List<Fragment> fragments) {
        showHide(fragments.get(showIndex), fragments);
    }

    public static void replace(FragmentManager fm, Fragment fragment, int containerId) {
        fm.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }
}
