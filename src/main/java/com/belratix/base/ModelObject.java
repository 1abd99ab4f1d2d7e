package com.belratix.base;

/**
 * Base of the model objects that ModelObjectManager builds from JSON by their "type" name;
 * subclasses keep a public no-argument constructor.
 */
public class ModelObject {
    public ModelObject() {
    }
}
