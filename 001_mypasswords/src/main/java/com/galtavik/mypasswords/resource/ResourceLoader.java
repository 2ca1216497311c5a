package com.galtavik.mypasswords.resource;

/**
 * Anchors the look-ups of the images that lie beside it in the resources.
 */
public class ResourceLoader {
}
