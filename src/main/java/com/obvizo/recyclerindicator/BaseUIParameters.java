package com.obvizo.recyclerindicator;

/**
 * Base of the UI parameters that an indicator reads once per section and reuses for each of its cells.
 */
public class BaseUIParameters {
}
