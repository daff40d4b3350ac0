// Bridge from the old package com.emilsjolander.components.stickylistheaders, which the app imports and
// no registry serves, to the served library se.emilsjolander:stickylistheaders:2.7.0.
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sticky-header list under its old name, for layouts and casts. setAdapter and
 * setOnItemClickListener come from the 2.7.0 list view; item positions are adapter positions.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
