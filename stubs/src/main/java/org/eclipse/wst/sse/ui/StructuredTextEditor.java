/*
 * STAND-IN for the web tools' structured XML editor, which is not on Maven Central: a plain text
 * editor under that name.
 */
package org.eclipse.wst.sse.ui;

import org.eclipse.ui.editors.text.TextEditor;

public class StructuredTextEditor extends TextEditor
{
}
