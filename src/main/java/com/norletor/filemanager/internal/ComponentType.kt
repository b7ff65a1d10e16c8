/*
 * Fixed set of seven component kinds; declaration order sets each constant's ordinal.
 */
package com.norletor.filemanager.internal

enum class ComponentType {
    LESSON,
    ACTIVITY,
    ASSESSMENT,
    TEMPLATE,
    CLASSROOM_TOOLS,
    CONTENT_LIST,
    RESOURCE
}
