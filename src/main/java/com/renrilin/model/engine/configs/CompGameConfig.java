package com.renrilin.model.engine.configs;

/**
 * A game against the computer as AppData saves it (as JSON).
 */
public class CompGameConfig {
}
