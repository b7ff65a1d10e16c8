/*
 * Single callback through which image generator services can be rebound.
 */
package com.norletor.homescreen.files.export;

public interface ImageGeneratorServiceBinder {
    void rebindImageGeneratorServices();
}
