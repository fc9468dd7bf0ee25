/*
 * Stand-in for the portal host's table feature: one step that builds or changes the element tree
 * of an MxTableView2.
 */
package com.hp.mx.html.table;

import org.apache.ecs.StringElement;

public interface MxTableFeature
{
	void applyToWhole(MxTableView2 tv, StringElement parent);

	void applyToPartial(MxTableView2 tv, int[] affectedRows, StringElement parent);
}
