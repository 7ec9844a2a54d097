/*
 * Stand-in for the side-menu library's interface of a screen that the menu can capture.
 */
package yalantis.com.sidemenu.interfaces;

import android.graphics.Bitmap;

public interface ScreenShotable {

    void takeScreenShot();

    Bitmap getBitmap();
}
