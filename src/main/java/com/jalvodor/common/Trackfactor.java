package com.jalvodor.common;

/**
 * Common base of the framework's worker classes (AsynProcessor); it adds no members.
 */
public abstract class Trackfactor {
}
