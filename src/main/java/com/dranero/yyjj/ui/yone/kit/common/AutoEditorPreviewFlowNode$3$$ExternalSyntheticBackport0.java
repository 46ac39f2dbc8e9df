/*
 * Declares an empty final class with no fields or methods.
 */
package com.dranero.yyjj.ui.yone.kit.common;

public final /* synthetic */ class AutoEditorPreviewFlowNode$3$$ExternalSyntheticBackport0 {
}
