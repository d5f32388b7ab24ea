/*
 * Callback through which a finished download task passes itself back.
 */
package com.milalio.cbwmobile.application.view.camera;

public interface ITaskListener {

    public void taskComplete(Object finishedTask);

}
