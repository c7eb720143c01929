package com.melsatra.arveditor.strategy;

/**
 * What the editor does with its input; the native editor reads the fields of the concrete
 * strategy.
 */
public abstract class Strategy {
}
