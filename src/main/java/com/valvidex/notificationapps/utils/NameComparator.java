package com.valvidex.notificationapps.utils;

import com.valvidex.notificationapps.model.BaseItem;

import java.util.Comparator;

public class NameComparator implements Comparator<BaseItem> {
	@Override
	public int compare(BaseItem obj1, BaseItem obj2) {
		// Items with a null name sort before all named ones.
		return obj1.name != null && obj2.name != null ?
				obj1.name.compareToIgnoreCase(obj2.name)
				: (obj1.name == null ? 0 : 1) - (obj2.name == null ? 0 : 1);
	}
}
