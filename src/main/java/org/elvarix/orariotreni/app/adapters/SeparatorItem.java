package org.elvarix.orariotreni.app.adapters;

/**
 * A blank gap closing a block of a ProviderAdapter list.
 */
public class SeparatorItem {
}
