package com.pellatec.utils.generic;

/**
 * Common base of the app's model classes. It declares nothing, so ObjectBox stores only the
 * fields of each subclass.
 */
public class GenericObject {

    public GenericObject() {
    }

}
