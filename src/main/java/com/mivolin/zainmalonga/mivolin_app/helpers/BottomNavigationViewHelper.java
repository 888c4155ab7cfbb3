/*
 * Turns off the shifting mode of a BottomNavigationView by writing its menu view's private
 * mShiftingMode field through reflection. It then marks each item as non-shifting, gives it top
 * padding and reapplies its checked state so it redraws.
 */
package com.mivolin.zainmalonga.mivolin_app.helpers;

import android.util.Log;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;

public class BottomNavigationViewHelper {

    public static void disableShiftMode(BottomNavigationView navView) {
        // Assumes the first child of the navigation view is the menu view; the cast throws if it
        // is not.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navView.getChildAt(0);
        try {
            // If this field is missing, the NoSuchFieldException also skips the loop below, so
            // items keep their shifting state and padding.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShifting(false);
                // Padding is in pixels: 15 on top, zero on the other sides.
                item.setPadding(0, 15, 0,0);
                // set once again checked value, so view will be updated
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("BNVHelper", "Unable to get shift mode field", e);
        } catch (IllegalAccessException e) {
            Log.e("BNVHelper", "Unable to change value of shift mode", e);
        }
    }

}
