/*
 * A TimerTask whose constructor and run perform no work.
 */
package com.milalio.cbwmobile.application.view.camera;

import java.util.TimerTask;

public class CameraTimer extends TimerTask  {
    public CameraTimer() {
    }

    @Override
    public void run() {
    }

}
