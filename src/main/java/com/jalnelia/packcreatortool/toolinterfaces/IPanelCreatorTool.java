package com.jalnelia.packcreatortool.toolinterfaces;

/**
 * Declares no members, so implementing it requires no methods.
 */
public interface IPanelCreatorTool {
}
