/*
 * Callback contract through which a changed input preview is reported.
 */
package com.norletor.homescreen.input;

import com.norletor.commonframework.VideoInput;

public interface IInputPreviewChangedListener {

    void onPreviewChanged(VideoInput params);

}
