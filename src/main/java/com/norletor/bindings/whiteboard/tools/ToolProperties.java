/*
 * A memberless marker interface that tool settings types such as PenProperties implement.
 */
package com.norletor.bindings.whiteboard.tools;

public interface ToolProperties {
}
