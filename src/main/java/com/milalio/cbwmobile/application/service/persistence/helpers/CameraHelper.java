/*
 * Sorts the caller's list of Camera entities in place by Camera's own compareTo ordering. Nothing
 * is returned, so callers keep their reference.
 */
package com.milalio.cbwmobile.application.service.persistence.helpers;

import com.milalio.cbwmobile.application.service.persistence.entities.Camera;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Helpful for dealing with Cameras
 *
 */
public class CameraHelper
{


    public static void sort(ArrayList<Camera> cameras)
    {
        Collections.sort(cameras);
    }





}
