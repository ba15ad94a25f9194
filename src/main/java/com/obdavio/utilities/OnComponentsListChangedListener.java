/*
 * Single callback that hands its implementer a list of Components objects so it can react to list
 * changes.
 */
package com.obdavio.utilities;

import com.obdavio.tabcomapp.Components;

import java.util.List;

public interface OnComponentsListChangedListener {
    void onComponentsListChanged(List<Components> components);
}
