/*
 * Seventeen constants ending with UNDEFINED, and reordering them changes every ordinal.
 */
package com.norletor.filemanager.internal

enum class ResourceType {
    IMAGE,
    PDF,
    POWERPOINT,
    NOTEBOOK,
    PAGE_SVG,
    XML,
    JSON,
    GALLERY,
    PUBLISHER,
    TEXT,
    ZIP,
    CARTRIDGE,
    AMP_WORKSPACE,
    WORKSPACE,
    LESSONS,
    WORKSPACE_HOLDER,
    UNDEFINED;
}
