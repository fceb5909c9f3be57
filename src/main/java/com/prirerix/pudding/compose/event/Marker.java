/*
 * An empty type with no fields; an instance holds no data.
 */
package com.prirerix.pudding.compose.event;

public class Marker {
}
