/*
 * Gives fragments one place to get the dialog service, main view, background executor and image
 * generator.
 */
package com.norletor.homescreen;

import com.norletor.homescreen.dialog.IDialogService;
import com.norletor.imagegenerator.ImageGenerator;

import java.util.concurrent.ExecutorService;

public interface IFragmentServiceLocator {

    IDialogService getDialogService();

    MainContract.View getMainView();

    ExecutorService getBackgroundExecutorService();

    ImageGenerator getNBPImageGeneratorService();

}
