package com.netease.mobile.link.widget.editor;

/**
 * Target kept by the editor actions of {@link FloatEditorDialog}.
 */
public interface EditorTarget {

}
