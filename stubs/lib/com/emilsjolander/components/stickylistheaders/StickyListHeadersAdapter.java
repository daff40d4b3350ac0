// Bridge from the old package com.emilsjolander.components.stickylistheaders, which the app imports and
// no registry serves, to the served library se.emilsjolander:stickylistheaders:2.7.0.
package com.emilsjolander.components.stickylistheaders;

/**
 * The sticky-header adapter under its old name: getHeaderView(int, View, ViewGroup) and
 * getHeaderId(int) are those of the 2.7.0 interface, so its list view takes these adapters as they are.
 */
public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
